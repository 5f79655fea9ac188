/*
 * Drives the submission wizard end to end against an editor window opened on a saved master book,
 * answering each panel much as a user would and then checking what the export leaves behind: the
 * exported book files, the saved PDF proof and order form, the contact properties collected by the
 * wizard, and the copy received by a stub book server. Before each test, a setup method writes the
 * yearbook settings, four pages, a hard cover and earlier export details into a fresh SQLite book,
 * starts the stub server and opens the book in the fixture. After each test, the editor is
 * disposed and the server stopped. The helpers step, pdf and the two exportInterior methods carry
 * the shared panel order and file waiting, so each test only scripts the panels where it differs.
 */
package net.dorvevo.submission;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.ExportAction;
import com.cyrolin.dorvevo.actions.ExportCoverAction;
import com.cyrolin.dorvevo.enumerations.AddressType;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.DesktopSubmissionMethod;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfObject;

import java.awt.Insets;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.mail.internet.InternetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.bookserver.BookServer;

/**
 * File > Export... and Export Cover...: the submission wizard as ExportAction and ExportCoverAction
 * start it for a desktop book sent by mail.
 */
public class SubmissionWizardTest {

    /**
     * Every test gets a new root folder, so the server, user settings, book and exported files of
     * one test never meet those of another, and counting files by suffix in the root is reliable.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    BookServer server;
    EditorWindowFixture w;
    SQLiteDataStore book;

    /**
     * Each call draws a new random UUID under the book's handle, so every resource stored below
     * gets an identity of its own.
     */
    private ResourceHandle handle() {
        return new ResourceHandle(book.getHandle(), UUID.randomUUID());
    }

    /** A saved master book of four pages and a hard cover, with the details of earlier exports of both. */
    @Before
    public void openBook() throws Exception {
        // The server's folder is named "server" under the root; the online test later looks for
        // uploads in its "desktop-books" subfolder.
        server = new BookServer(0, new File("stubs/bookserver/accounts.json"), folder.newFolder("server"));
        // The server address is built from server.getPort(), so the editor talks to whatever port
        // the stub actually took.
        w = new EditorWindowFixture(folder.newFolder("user"), null, "com.cyrolin.dorvevo.usecoveronlyexport=true",
                "dorvevo.public.online.server.address=http://127.0.0.1:" + server.getPort() + "/");
        book = new SQLiteDataStore(new File(folder.getRoot(), "book.ezb"), UUID.randomUUID());
        YearbookProperties yearbook = new YearbookProperties(handle());
        yearbook.setBookRole(BookRole.MASTER);
        yearbook.setBrand(ApplicationProperties.BRAND);
        yearbook.setYearbookPlan(YearbookPlan.DORVEVO_DESKTOP);
        // The online test checks that the uploaded file name starts with this number followed by a
        // dash.
        yearbook.setProductionId(4711);
        yearbook.setBodySize(PageSize._8_5x11_0);
        yearbook.setBodyFormat(OutputColorFormat.COLOR);
        yearbook.setCoverFormat(OutputColorFormat.COLOR);
        yearbook.setCoverPlan(CoverPlan.DORVEVO_CUSTOM);
        yearbook.setBinding(Binding.STANDARD_HARD_COVER);
        // Matches the four pages put below; the mail export test expects exactly four pages in the
        // exported copy.
        yearbook.setExpectedPageCount(4);
        book.put(yearbook);
        for (int number = 1; number <= 4; number++) book.put(new Page(handle(), number, PageSize._8_5x11_0));
        book.put(new Cover(handle(), PageSize._8_5x11_0, CoverTemplate.HARD_BOUND_A));
        // One earlier export is stored for every book section, so both the interior and the cover
        // wizard find contacts and school details to prefill. None of them gets a submitted date,
        // which lets the mail test find the new export as the only one with that date set.
        for (BookSection section : BookSection.values()) {
            ExportProperties earlier = new ExportProperties(handle());
            earlier.setBookSection(section);
            earlier.setCreated(new Date(0));
            earlier.setSubmitter(new Contact("Adviser", "Ann Lee", null, null, null));
            earlier.setPrimaryContact(new Contact(null, "Ann Lee", "555-0100", null, new InternetAddress("ann@school.example")));
            earlier.setSchool(new School("North High", new Address(AddressType.SCHOOL, "1 Main St", "Springfield", "IL", "62701"),
                    "555-0101", null, 800, new Date()));
            earlier.setNumberOfBooks(100);
            book.put(earlier);
        }
        // The book is committed before it is opened, so the editor reads all of the setup above.
        book.commit();
        w.open(book);
    }

    @After
    public void stopEditor() throws Exception {
        // The editor is disposed before the server stops, so it is not left talking to a server
        // that has gone.
        w.dispose();
        server.stop();
    }

    /** Waits for the panel, clicks the given choices on it and presses Next. */
    private void step(Wizard wizard, Object panel, String... choices) throws Exception {
        // The wait comes first, so clicks never land on the panel being left. Choices are clicked
        // in the given order, so a later choice can override an earlier one, as the soft cover
        // test relies on.
        await(wizard, panel);
        for (String choice : choices) click(wizard, choice);
        next(wizard);
    }

    /** Reads the PDF once its writer has finished it. */
    private static PdfReader pdf(File file) throws Exception {
        // Up to 300 attempts 100 ms apart give the writer about 30 seconds. One final attempt
        // outside the loop lets its exception fail the test instead of being swallowed.
        for (int i = 0; i < 300; i++) {
            try { return new PdfReader(file.getPath()); } catch (Exception notYetWritten) { Thread.sleep(100); }
        }
        return new PdfReader(file.getPath());
    }

    /** Saves the PDF proof and the order form from the conclusion panel; the form is filled with the given text. */
    private void assertFormsAreSaved(Wizard wizard, String formButton, String text) throws Exception {
        // Both files are queued on w.answers, proof first, in the same order as the two clicks
        // below; the assertions then read the PDFs from exactly these paths.
        File proof = new File(folder.getRoot(), "proof.pdf"), form = new File(folder.getRoot(), "form.pdf");
        w.answers.add(proof);
        w.answers.add(form);
        click(wizard, "Save PDF Proof");
        click(wizard, formButton);
        assertTrue(pdf(proof).getNumberOfPages() > 0);
        PdfReader reader = pdf(form);
        String formText = "";
        // Object 0 of the cross-reference table is skipped, since it is never a real object.
        // Stream bytes come back decoded from getStreamBytes, and ISO-8859-1 maps each byte to one
        // char, so text drawn on the form can be searched as plain characters.
        for (int n = 1; n < reader.getXrefSize(); n++) {
            PdfObject object = reader.getPdfObject(n);
            if (object instanceof PRStream) formText += new String(PdfReader.getStreamBytes((PRStream) object), "ISO-8859-1");
        }
        // An empty dialogTexts shows that saving raised no message dialog.
        assertTrue(w.dialogTexts.toString(), w.dialogTexts.isEmpty());
        assertTrue(formText, formText.contains(text));
    }

    /** Runs File > Export... up to the contacts. */
    private SubmissionWizard exportInteriorUpToContacts() throws Exception {
        // Both exportInterior helpers begin here and approve the book settings and the layouts.
        // They stop at the contacts, leaving that panel for the caller to fill or pass.
        SubmissionWizard wizard = w.start(w.action(ExportAction.class), SubmissionWizard.class);
        step(wizard, ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER, "The settings of my book");
        step(wizard, ApproveLayoutsPanelDescriptor.IDENTIFIER, "<html>I have carefully", "I approve all");
        await(wizard, ContactsPanelDescriptor.IDENTIFIER);
        return wizard;
    }

    /** Runs File > Export... up to the choice of the submission method. */
    private SubmissionWizard exportInteriorUpToSubmissionMethod() throws Exception {
        SubmissionWizard wizard = exportInteriorUpToContacts();
        step(wizard, ContactsPanelDescriptor.IDENTIFIER);
        step(wizard, SchoolPanelDescriptor.IDENTIFIER);
        step(wizard, BookQuantityPanelDescriptor.IDENTIFIER);
        // From the contacts through the final approval, every panel is passed with the prefilled
        // values or a fixed choice, ending on the submission method panel.
        step(wizard, ProofPanelDescriptor.IDENTIFIER, "I do not want");
        step(wizard, ShippingPanelDescriptor.IDENTIFIER, "Ship Books To The School");
        step(wizard, PersonalizationPanelDescriptor.IDENTIFIER, "No Personalization");
        step(wizard, PageInsertsPanelDescriptor.IDENTIFIER, "No Stock Autograph", "No Current Events");
        step(wizard, SpecialInstructionsPanelDescriptor.IDENTIFIER);
        step(wizard, ApproveBookSubmissionPanelDescriptor.IDENTIFIER);
        return wizard;
    }

    @Test
    public void interiorIsExportedByMailBesideTheBookWithoutTheExportedCover() throws Exception {
        Page first = book.list(Page.class).get(0);
        // The box starts at x 500 and is 100 wide, so it reaches 600. The check on w.uncaught
        // below then shows that exporting a page with such a box throws nothing on any thread the
        // fixture watches.
        first.addBox(new TextBox(UUID.randomUUID(), 500, 100, 100, 20, "Past the margin", w.attManager.getTypefaceWithName(null, "Lynn"), 12));
        // The page is updated and committed before the wizard starts, so the export includes the
        // added box.
        onEdt(() -> { book.update(first); book.commit(); });
        SubmissionWizard wizard = exportInteriorUpToSubmissionMethod();
        step(wizard, SubmissionMethodPanelDescriptor.IDENTIFIER, "Submit Book Offline");
        step(wizard, MediaHandlingPanelDescriptor.IDENTIFIER, "Do not return media");
        await(wizard, SubmittedByMailConclusionPanelDescriptor.IDENTIFIER);
        assertTrue(w.uncaught.toString(), w.uncaught.isEmpty());
        // Exactly one .ezx file, without the _cover suffix, shows that the interior was exported
        // and the cover was not.
        File[] exported = folder.getRoot().listFiles((dir, name) -> name.endsWith(".ezx"));
        assertEquals(1, exported.length);
        assertFalse(exported[0].getName().endsWith("_cover.ezx"));
        assertFormsAreSaved(wizard, "Save Production Form", "North High");
        press(wizard, Wizard.FINISH_BUTTON_ACTION_COMMAND);
        SQLiteDataStore copy = new SQLiteDataStore(exported[0], UUID.randomUUID());
        assertEquals(4, copy.list(Page.class).size());
        // Only the export written by this wizard has a submitted date, so this finds it. get()
        // fails the test if none exists.
        ExportProperties sent = copy.list(ExportProperties.class).stream().filter(e -> e.getSubmitted() != null).findFirst().get();
        assertEquals(DesktopSubmissionMethod.BY_MAIL, sent.getDesktopSubmissionMethod());
        copy.close();

        // The exported file is queued as the answer PreviewFormTask reads; it is expected to write
        // its PDF beside that file under the same name plus .pdf.
        w.answers.add(exported[0]);
        PreviewFormTask.main(new String[0]);
        assertTrue(pdf(new File(exported[0].getPath() + ".pdf")).getNumberOfPages() > 0);
    }

    @Test
    public void interiorSubmittedOnlineIsUploadedToTheBookServer() throws Exception {
        SubmissionWizard wizard = exportInteriorUpToSubmissionMethod();
        step(wizard, SubmissionMethodPanelDescriptor.IDENTIFIER, "Submit Book Online");
        await(wizard, SubmittedOnlineConclusionPanelDescriptor.IDENTIFIER);
        press(wizard, Wizard.FINISH_BUTTON_ACTION_COMMAND);
        File[] exported = folder.getRoot().listFiles((dir, name) -> name.endsWith(".ezx"));
        File[] uploaded = new File(folder.getRoot(), "server/desktop-books").listFiles();
        assertEquals(1, exported.length);
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].getName().startsWith("4711-"));
        // Byte equality shows the server stored exactly what was exported, once the header fields
        // below are made equal.
        byte[] sent = Files.readAllBytes(exported[0].toPath()), stored = Files.readAllBytes(uploaded[0].toPath());
        // After the upload the wizard opens and closes the export again, which counts up only
        // the change counters in the SQLite header (offsets 24 and 92).
        System.arraycopy(stored, 24, sent, 24, 4);
        // Both header fields are 4-byte integers in the SQLite file format, so copying 4 bytes at
        // each offset replaces the whole value.
        System.arraycopy(stored, 92, sent, 92, 4);
        assertArrayEquals(sent, stored);
    }

    @Test
    public void coverIsExportedByMailAndItsStepsGoBack() throws Exception {
        SubmissionWizard wizard = w.start(w.action(ExportCoverAction.class), SubmissionWizard.class);
        step(wizard, ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER, "The settings of my cover");
        step(wizard, ApproveLayoutsPanelDescriptor.IDENTIFIER, "<html>I have carefully", "I approve all");
        await(wizard, ContactsPanelDescriptor.IDENTIFIER);
        // An empty first contact name must keep Next from leaving the panel. The check on the
        // export properties then shows that the empty entry was not written over the stored name.
        type(wizard, ContactsPanel.FIRST_CONTACT_NAME, "");
        next(wizard);
        assertEquals(ContactsPanelDescriptor.IDENTIFIER, current(wizard));
        ExportProperties cover = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
        assertEquals("Ann Lee", cover.getPrimaryContact().getName());
        type(wizard, ContactsPanel.FIRST_CONTACT_NAME, "Ann Lee");
        step(wizard, ContactsPanelDescriptor.IDENTIFIER);
        step(wizard, SchoolPanelDescriptor.IDENTIFIER);
        // With the hard cover binding from setup, the panel after the proof is the hard cover
        // features panel.
        step(wizard, ProofPanelDescriptor.IDENTIFIER, "I waive a proof");
        await(wizard, HardCoverFeaturesPanelDescriptor.IDENTIFIER);
        // Going back from each of the next two panels, and then forward again, checks that Back
        // returns to the previous step and that the steps can be redone.
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        step(wizard, ProofPanelDescriptor.IDENTIFIER);
        step(wizard, HardCoverFeaturesPanelDescriptor.IDENTIFIER, "Standard Endsheets");
        await(wizard, SpecialInstructionsPanelDescriptor.IDENTIFIER);
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        step(wizard, HardCoverFeaturesPanelDescriptor.IDENTIFIER);
        step(wizard, SpecialInstructionsPanelDescriptor.IDENTIFIER);
        step(wizard, ApproveBookSubmissionPanelDescriptor.IDENTIFIER);
        step(wizard, SubmissionMethodPanelDescriptor.IDENTIFIER, "Submit Book Offline");
        await(wizard, SubmittedByMailConclusionPanelDescriptor.IDENTIFIER);
        // Exactly one file ending in _cover.ezx shows that the cover was exported once by this
        // wizard.
        assertEquals(1, folder.getRoot().list((dir, name) -> name.endsWith("_cover.ezx")).length);
        assertFormsAreSaved(wizard, "Save Custom Cover Form", "North High");
        press(wizard, Wizard.FINISH_BUTTON_ACTION_COMMAND);
    }

    @Test
    public void aSoftCoverNotPrintedInsideKeepsNoInsideCoverChoices() throws Exception {
        YearbookProperties yearbook = book.list(YearbookProperties.class).get(0);
        yearbook.setBinding(Binding.SOFT_PERFECT_BOUND);
        onEdt(() -> { book.update(yearbook); book.commit(); });
        SubmissionWizard wizard = w.start(w.action(ExportCoverAction.class), SubmissionWizard.class);
        step(wizard, ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER, "The settings of my cover");
        step(wizard, ApproveLayoutsPanelDescriptor.IDENTIFIER, "<html>I have carefully", "I approve all");
        step(wizard, ContactsPanelDescriptor.IDENTIFIER);
        step(wizard, SchoolPanelDescriptor.IDENTIFIER);
        step(wizard, ProofPanelDescriptor.IDENTIFIER, "I waive a proof");
        // The inside-cover options are picked first and the opt-out last. The null checks below
        // show that choosing not to print inside clears all three earlier picks instead of keeping
        // them.
        step(wizard, SoftCoverFeaturesPanelDescriptor.IDENTIFIER, "Print On Inside Cover", "Full-Color", "Inside Front Cover",
                "Do Not Print On Inside Cover");
        await(wizard, SpecialInstructionsPanelDescriptor.IDENTIFIER);
        ExportProperties cover = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
        assertNull(cover.getCoverFeature());
        assertNull(cover.getCustomInsideCoverPlacement());
        assertNull(cover.getCustomInsideCoverColorFormat());
        // Cancel closes the wizard without going on to any export.
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
    }

    @Test
    public void aSecondContactWithoutCellPhoneIsKept() throws Exception {
        SubmissionWizard wizard = exportInteriorUpToContacts();
        // No cell phone is typed, only a name, a work number and an email. The test shows that
        // such a second contact is still stored on the export properties.
        type(wizard, ContactsPanel.SECOND_CONTACT_NAME, "Bo Kim");
        type(wizard, ContactsPanel.SECOND_CONTACT_WORK, "555-0101");
        type(wizard, ContactsPanel.SECOND_CONTACT_EMAIL, "bo@school.example");
        step(wizard, ContactsPanelDescriptor.IDENTIFIER);
        await(wizard, SchoolPanelDescriptor.IDENTIFIER);
        ExportProperties export = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
        assertEquals("Bo Kim", export.getSecondaryContact().getName());
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
    }

    @Test
    public void aMissingJobNumberIsAskedForAndTheApprovalGoesBackToIt() throws Exception {
        YearbookProperties yearbook = book.list(YearbookProperties.class).get(0);
        // With no production id, the wizard opens on the panel that asks for one, before the book
        // setup approval.
        yearbook.setProductionId(null);
        book.update(yearbook);
        book.commit();
        SubmissionWizard wizard = w.start(w.action(ExportAction.class), SubmissionWizard.class);
        await(wizard, ProductionIdPanelDescriptor.IDENTIFIER);
        type(wizard, "productionId", "4711");
        step(wizard, ProductionIdPanelDescriptor.IDENTIFIER);
        await(wizard, ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER);
        // Back from the setup approval must return to the production id panel, so the number can
        // still be changed afterwards.
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(ProductionIdPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
    }

    @Test
    public void aFailedCollectionNamesItsCause() throws Exception {
        // A bare wizard and panel descriptor are enough here, since taskFailed only stores an
        // error message on the wizard it is given.
        Wizard wizard = new Wizard(null, new Insets(0, 0, 0, 0));
        CollectExportInformationPanelDescriptor collect = new CollectExportInformationPanelDescriptor(
                new CollectExportInformationPanel(), w.appSettings, w.attManager, BookSection.INTERIOR, book);
        // The message depends on the cause wrapped in the ExecutionException: a PrinterException
        // yields a message about preview images, and an IOException yields one about storing the
        // export. The second call replaces the property set by the first.
        collect.taskFailed(wizard, null, new ExecutionException(new PrinterException()));
        assertTrue(((String) wizard.getWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE)).contains("preview images"));
        collect.taskFailed(wizard, null, new ExecutionException(new IOException()));
        assertTrue(((String) wizard.getWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE)).contains("storing export"));
    }
}
