/*
 * Starts a BookServer once for the class on a port the system chooses and points the editor's
 * online server address property at it, then gives each test a new editor in production form and
 * disposes every window after it. Wizards and dialogs are driven with EditorWindowFixture's static
 * helpers: start runs an action while the test goes on, and awaitDialog, type, press and
 * awaitClosed work its steps. Results are checked from the editor's current data store, from
 * second HttpDataStore sessions and raw messages sent with the messenger supplier taken from
 * SaveAsOnlineAction, and from files the server writes under serverFolder. The tests depend on the
 * accounts and jobs in accounts.json.
 */
package com.cyrolin.dorvevo.storage.remote;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.CloseBookAction;
import com.cyrolin.dorvevo.actions.EditBookAction;
import com.cyrolin.dorvevo.actions.ExportAction;
import com.cyrolin.dorvevo.actions.OpenRemoteBookAction;
import com.cyrolin.dorvevo.actions.SaveAsOnlineAction;
import com.cyrolin.dorvevo.dialog.booksettings.AddUserAccountPanel;
import com.cyrolin.dorvevo.dialog.booksettings.BookSettingsEditorPanel;
import com.cyrolin.dorvevo.dialog.booksettings.EditUserAccountsPanel;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.ExpiredSessionException;
import com.cyrolin.dorvevo.exception.RemoteServerException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.enumerations.AddressType;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.FindUserReply;
import com.cyrolin.dorvevo.storage.remote.message.FindUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.thumbnail.TemplateTile;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.InternetAddress;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.dorvevo.submission.*;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.bookserver.BookServer;

/**
 * The online jobs of the editor (production and online forms) against the book server stand-in,
 * started on a free local port: Save As Online Book, Open Online Book with edits seen by a second
 * program, Edit Book Properties (user accounts) and Close.
 */
public class OnlineBookJobsTest {

    /**
     * Per test, for the editor's user folder and local files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    EditorWindowFixture w;
    private static BookServer server;
    private static File serverFolder;

    @BeforeClass
    public static void startServer() throws Exception {
        // A temporary folder for what the server stores, deleted in stopServer.
        serverFolder = Files.createTempDirectory("bookserver").toFile();
        // Port 0 lets the server take a free port, which getPort then reports.
        server = new BookServer(0, new File("stubs/bookserver/accounts.json"), serverFolder);
        // Set before any editor starts, so each editor's public online server address points at
        // this server.
        System.setProperty("dorvevo.public.online.server.address", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Cleared so later test classes do not reach a stopped server.
        System.clearProperty("dorvevo.public.online.server.address");
        FileUtils.deleteQuietly(serverFolder);
    }

    @Before
    public void startEditor() throws Exception {
        w = new EditorWindowFixture(folder.newFolder(), null, "production-version=true");
    }

    private HttpMessengerSupplier messengers() throws Exception {
        // The supplier the action uses is read from its field, so direct messages and second
        // sessions go through the same messaging as the editor.
        return field(w.action(SaveAsOnlineAction.class), HttpMessengerSupplier.class);
    }

    private List<JTextField> showingFields(JDialog dialog) {
        List<JTextField> showing = new ArrayList<JTextField>();
        // Only fields on screen are kept, in component order, so index 0 is the first field of the
        // step now shown.
        for (JTextField f : findAll(dialog.getContentPane(), JTextField.class)) {
            if (f.isShowing()) showing.add(f);
        }
        return showing;
    }

    private void type(final JTextField field, final String text) throws Exception {
        onEdt(new Runnable() { public void run() { field.setText(text); } });
    }

    @After
    public void closeWindows() throws Exception {
        w.dispose();
        // Disposes any window still open, such as a dialog a failed test left behind, on the event
        // thread.
        onEdt(new Runnable() { public void run() { for (Window w : Window.getWindows()) w.dispose(); } });
    }

    /** A desktop book as the desktop setup wizard leaves it, current. */
    private SQLiteDataStore desktopBook(int pages) throws Exception {
        // Sets the properties the setup wizard would set, writes them with update, then opens the
        // book so it is current.
        SQLiteDataStore ds = w.newBook(pages);
        YearbookProperties props = ds.list(YearbookProperties.class).get(0);
        props.setBodyFormat(OutputColorFormat.COLOR);
        props.setCoverFormat(OutputColorFormat.COLOR);
        props.setYearbookPlan(YearbookPlan.DORVEVO_DESKTOP);
        props.setCoverPlan(CoverPlan.DORVEVO_CUSTOM);
        props.setBinding(Binding.SOFT_SADDLE_STAPLED);
        ds.update(props);
        return w.open(ds);
    }

    /** Runs File > Save As Online Book on the current desktop book. */
    private HttpDataStore saveAsOnline(String job, String name) throws Exception {
        // start rather than perform, so the test can fill in the wizard while the action waits on
        // it.
        w.start(w.action(SaveAsOnlineAction.class));
        JDialog dialog = awaitDialog("Open Remote Book");
        List<JTextField> fields = showingFields(dialog);
        // The job number goes into the first two fields and the book name into the third.
        type(fields.get(0), job);
        type(fields.get(1), job);
        type(fields.get(2), name);
        // Next leads to the login step, where the production account is entered.
        press(dialog, "Next");
        List<JTextField> login = showingFields(dialog);
        type(login.get(0), "production");
        type(login.get(1), "production");
        press(dialog, "Next");
        press(dialog, "Finish"); // on the conclusion, once the copy is done
        awaitClosed(dialog);
        return awaitOnlineBook();
    }

    /** The action goes on after its wizard closes; waits for it to make the online book current. */
    private HttpDataStore awaitOnlineBook() throws Exception {
        // Waits up to 200 times 50 ms, ten seconds, for the current store to become an
        // HttpDataStore.
        for (int i = 0; i < 200 && !(w.appModel.getCurrentDataStore() instanceof HttpDataStore); i++) {
            Thread.sleep(50);
        }
        // An empty task on the event thread returns only after the events queued before it, so the
        // action's remaining steps there have run.
        onEdt(new Runnable() { public void run() { } });
        return (HttpDataStore) w.appModel.getCurrentDataStore();
    }

    /** Runs File > Open (online) and logs in; returns the dialog still open. */
    private JDialog openOnline(String password) throws Exception {
        w.start(w.action(OpenRemoteBookAction.class));
        JDialog dialog = awaitDialog("Open Remote Book");
        List<JTextField> login = showingFields(dialog);
        type(login.get(0), "adviser");
        type(login.get(1), password);
        // The dialog is returned open, so the caller can handle the job table or the error label
        // of the next step.
        press(dialog, "Next");
        return dialog;
    }

    @Test
    public void saveAsOnlineBookCopiesTheDesktopBook() throws Exception {
        SQLiteDataStore desktop = desktopBook(2);
        // Counted before the copy, for comparison with the online book.
        int categories = desktop.list(Category.class).size();

        HttpDataStore online = saveAsOnline("1001", "Lincoln High");

        assertNotSame(desktop, online);
        // The online book's handle carries the name typed in the wizard.
        assertEquals("Lincoln High", online.getHandle().getName());
        assertEquals(2, online.list(Page.class).size());
        assertEquals(1, online.list(YearbookProperties.class).size());
        assertEquals(categories, online.list(Category.class).size());
        // Every category is a child of the book's first tag in the online copy as well.
        assertEquals(categories, online.listChildRelations(online.list(Tag.class).get(0), Category.class).size());
    }

    @Test
    public void cancelledSaveAsOnlineLeavesTheDesktopBookOpen() throws Exception {
        SQLiteDataStore desktop = desktopBook(1);
        final SaveAsOnlineAction action = w.action(SaveAsOnlineAction.class);
        final Throwable[] failure = new Throwable[1];
        // executeAction runs on the event thread but is started from another thread, so the test
        // thread stays free to press Cancel while the action waits on its dialog.
        Thread running = new Thread(() -> {
            try {
                onEdt(() -> action.executeAction());
            } catch (Throwable e) {
                // Any exception from the action is kept for the assertion instead of being lost in
                // the thread.
                failure[0] = e;
            }
        });
        running.start();
        press(awaitDialog("Open Remote Book"), "Cancel");
        // Waits up to 30 s for the action to return after the cancel.
        running.join(30000);
        assertNull(failure[0]);
        // The cancel leaves the same desktop store current.
        assertSame(desktop, w.appModel.getCurrentDataStore());
    }

    @Test
    public void refusedSessionStartReportsTheServersException() throws Exception {
        try {
            // A random book UUID the adviser account has no permission on; the constructor opens
            // the session at once, so it throws here.
            new HttpDataStore(w.appSettings.getPublicOnlineServerAddress(), new DataStoreHandle(UUID.randomUUID(), 1L, "Elsewhere"),
                    "adviser", "adviser", messengers(), null);
            fail("no session on a book the account has no permissions on");
        } catch (RemoteServerException refused) {
            // The server's own exception type arrives as the cause of the RemoteServerException.
            assertEquals(DataStorePermissionException.class, refused.getCause().getClass());
        }
    }

    @Test
    public void openOnlineBookEditsReachSecondProgramAndCloseEndsSession() throws Exception {
        desktopBook(1);
        HttpDataStore saved = saveAsOnline("1002", "Washington");
        final CloseBookAction close = w.action(CloseBookAction.class);
        onEdt(new Runnable() { public void run() { close.executeAction(); } });
        // Asking for pages with the old session id must get an ExceptionReply holding
        // ExpiredSessionException, so the close ended the session on the server.
        Reply afterClose = messengers().newMessenger().deliverMessageAndWaitForReply(saved.getServiceUrl(),
                new ListRequest(saved.getSessionId(), Page.class, null));
        assertEquals(ExpiredSessionException.class, ((ExceptionReply) afterClose).getException().getClass());

        // The adviser has books of other jobs on the server too: pick job 1002's.
        final JDialog open = openOnline("adviser");
        // The first JTable in the dialog, holding the jobs.
        final JTable jobs = find(open.getContentPane(), JTable.class, null);
        // Waits up to 5 s for the table to show.
        for (int i = 0; i < 100 && !jobs.isShowing(); i++) Thread.sleep(50);
        onEdt(new Runnable() { public void run() {
            for (int row = 0; row < jobs.getRowCount(); row++) {
                // Column 0 holds the job number as an Integer; the row for 1002 is selected.
                if (Integer.valueOf(1002).equals(jobs.getValueAt(row, 0))) jobs.setRowSelectionInterval(row, row);
            }
        } });
        press(open, "Next");
        awaitClosed(open);
        HttpDataStore first = awaitOnlineBook();
        // Opening online reaches the same book saved before.
        assertEquals(saved.getHandle(), first.getHandle());
        // A second session on the same book with its own messenger, acting as another program.
        HttpDataStore second = new HttpDataStore(first.getServiceUrl(), first.getHandle(), "adviser", "adviser", messengers(), null);
        final List<Object> added = new ArrayList<Object>();
        // A dynamic proxy implements DataStoreListener, recording the first argument of each
        // resourceAdded call and ignoring every other call.
        second.addDataStoreListener((DataStoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DataStoreListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("resourceAdded")) added.add(args[0]);
                    return null;
                }));
        // A first poll before any change, so the later one reports only what follows.
        poll(second);

        Page page = first.list(Page.class).get(0);
        first.checkOut(page);
        try {
            // While the first session holds the page, the second session's checkout must fail with
            // ResourceInUseException.
            second.checkOut(page);
            fail("a page being edited can not be checked out by the second program");
        } catch (ResourceInUseException expected) {
        }
        // A page is added and the held page checked in before the second session polls again.
        Page inserted = first.put(new Page(new ResourceHandle(first.getHandle(), UUID.randomUUID()), 2, PageSize._8_5x11_0));
        first.checkIn(page);
        poll(second);

        // The poll reports exactly one added resource, the inserted page, and the second session
        // then lists two pages.
        assertEquals(1, added.size());
        assertEquals(inserted.getHandle(), ((Page) added.get(0)).getHandle());
        assertEquals(2, second.list(Page.class).size());
        // Checked in by the first session, the page can now be checked out by the second.
        second.checkOut(page);
        second.close();
        // Closing the book in the editor leaves no store current.
        onEdt(new Runnable() { public void run() { close.executeAction(); } });
        assertNull(w.appModel.getCurrentDataStore());
    }

    @Test
    public void deletingATemplateWaitsWhileAPageIsEditedElsewhere() throws Exception {
        SQLiteDataStore desktop = desktopBook(3);
        // The template is added to the desktop book and related to its first tag, so the template
        // tab lists it.
        Template template = desktop.put(new Template(new ResourceHandle(desktop.getHandle(), UUID.randomUUID()), "Club Page",
                PageSize._8_5x11_0, new ArrayList<com.cyrolin.dorvevo.model.Box>(), null));
        desktop.putRelation(template, desktop.list(Tag.class).get(0));
        HttpDataStore online = saveAsOnline("1001", "Monroe");
        HttpDataStore second = new HttpDataStore(online.getServiceUrl(), online.getHandle(), "adviser", "adviser", messengers(), null);
        // The second session holds page 3, found by its page number property.
        second.checkOut(second.list(Page.class, new SearchPair("page_number_property", 3)).get(0)); // a page the editor does not show

        // Shows tab 7, then waits up to 200 rounds of 50 ms, the sleep running after each round,
        // for the "Club Page" tile.
        w.showTab(7);
        TemplateTile tile = null;
        for (int i = 0; i < 200 && tile == null; i++, Thread.sleep(50)) {
            for (TemplateTile t : findAll(w.frame.getContentPane(), TemplateTile.class)) if (t.isShowing() && t.getResource().getName().equals("Club Page")) tile = t;
        }
        final TemplateTile shown = tile;
        // A right-button press at (5, 5) with the popup-trigger flag set opens the tile's context
        // menu.
        onEdt(() -> shown.dispatchEvent(new MouseEvent(shown, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        // The menu can sit in any window, so each is searched for the item named "RTP.DeleteItem",
        // which is clicked when showing.
        for (Window window : Window.getWindows()) {
            final JMenuItem delete = find(window, JMenuItem.class, "RTP.DeleteItem");
            if (delete != null && delete.isShowing()) onEdt(delete::doClick);
        }
        // The template stays on the server, and the first dialog's title is "Unable To Delete
        // Template".
        assertEquals(1, online.list(Template.class).size());
        assertEquals("Unable To Delete Template", w.dialogTexts.get(0).split(" \\|")[0]);
        second.close();
    }

    /** Runs the second program's event poll now instead of after its 60 s delay. */
    private static void poll(HttpDataStore ds) throws Exception {
        // The private field "listener" holds the poll as a Runnable; running it through reflection
        // on the test thread finishes the poll before the next line.
        Field listener = HttpDataStore.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((Runnable) listener.get(ds)).run();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        JDialog dialog = openOnline("wrong");
        // The label shows the server's message as HTML.
        awaitLabel(dialog, "<html>The password for \"adviser\" is not correct.</html>");
        press(dialog, "Finish");
        awaitClosed(dialog);
        // Finishing from the error step opens no book.
        assertNull(w.appModel.getCurrentDataStore());
    }

    @Test
    public void editBookPropertiesCreatesUserAccountOnTheServer() throws Exception {
        desktopBook(1);
        HttpDataStore online = saveAsOnline("1001", "Jefferson");
        w.start(w.action(EditBookAction.class));
        JDialog dialog = awaitDialog("Book Settings");
        onEdt(() -> { }); // the users tab shows at first and is hidden through the event queue until setup is done
        JLabel users = find(dialog.getContentPane(), JLabel.class, "user_options");
        // The label named "user_options" shows only once the dialog's setup is done; the loop
        // waits up to 600 times 50 ms, thirty seconds.
        for (int i = 0; i < 600 && !users.isShowing(); i++) Thread.sleep(50);
        final BookSettingsEditorPanel settings = find(dialog.getRootPane(), BookSettingsEditorPanel.class, null);
        // Switches the settings panel to the user options card.
        onEdt(new Runnable() { public void run() { settings.showSettingsPanel("user_options"); } });
        // The add-account card opens once the editor has read the accounts from the server.
        JTextField username = find(dialog.getRootPane(), JTextField.class, AddUserAccountPanel.USERNAME);
        // The create button is found by its action command, not by its text.
        AbstractButton create = null;
        for (AbstractButton b : findAll(dialog.getRootPane(), AbstractButton.class)) {
            if (EditUserAccountsPanel.CREATE_USER.equals(b.getActionCommand())) create = b;
        }
        // Up to thirty seconds; every twentieth round, once a second, create is clicked if showing
        // and enabled, since a click before the accounts are read opens nothing.
        for (int i = 0; i < 600 && !username.isShowing(); i++) {
            if (i % 20 == 0 && create.isShowing() && create.isEnabled()) onEdt(create::doClick);
            Thread.sleep(50);
        }
        // Each pair is a field name and the text typed into that field.
        for (String[] field : new String[][] { { AddUserAccountPanel.USERNAME, "student" },
                { AddUserAccountPanel.PASSWORD, "pages" }, { AddUserAccountPanel.REPEAT_PASSWORD, "pages" },
                { AddUserAccountPanel.GIVEN_NAME, "Sam" }, { AddUserAccountPanel.FAMILY_NAME, "Student" } }) {
            type(find(dialog.getContentPane(), JTextField.class, field[0]), field[1]);
        }
        // Creates the user, then saves the settings, which closes the dialog.
        click(dialog, AddUserAccountPanel.CREATE_USER);
        click(dialog, "Save Changes");
        awaitClosed(dialog);

        HttpMessenger messenger = messengers().newMessenger();
        // Finding the user by its new name and password shows the account exists on the server.
        Reply reply = messenger.deliverMessageAndWaitForReply(online.getServiceUrl(), new FindUserRequest("student", "pages"));
        assertEquals("Sam", ((FindUserReply) reply).getUser().getGivenName());
    }

    @Test
    public void exportOfAnOnlineBookIsSubmittedToTheServer() throws Exception {
        SQLiteDataStore desktop = desktopBook(4);
        YearbookProperties props = desktop.list(YearbookProperties.class).get(0);
        // The production id is set to 1001, the job number typed when saving online.
        props.setProductionId(1001);
        desktop.update(props);
        HttpDataStore online = saveAsOnline("1001", "Madison");
        // start returns the wizard that ExportAction shows.
        SubmissionWizard wizard = w.start(w.action(ExportAction.class), SubmissionWizard.class);
        await(wizard, ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER);
        // The details the adviser would type on the next panels.
        ExportProperties export = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
        // Filled in directly on the wizard's ExportProperties instead of through the panels.
        export.setSubmitter(new Contact("Adviser", "Ann Lee", null, null, null));
        export.setPrimaryContact(new Contact(null, "Ann Lee", "555-0100", null, new InternetAddress("ann@school.example")));
        export.setSchool(new School("North High", new Address(AddressType.SCHOOL, "1 Main St", "Springfield", "IL", "62701"),
                "555-0101", null, 800, new Date()));
        export.setNumberOfBooks(100);
        // Each step lists a panel id, then the texts of controls clicked on that panel before
        // Next; steps with only an id move on at once.
        for (Object[] step : new Object[][] { { ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER, "The settings of my book" },
                { ApproveLayoutsPanelDescriptor.IDENTIFIER, "<html>I have carefully", "I approve all" },
                { ContactsPanelDescriptor.IDENTIFIER }, { SchoolPanelDescriptor.IDENTIFIER }, { BookQuantityPanelDescriptor.IDENTIFIER },
                { ProofPanelDescriptor.IDENTIFIER, "I do not want" }, { ShippingPanelDescriptor.IDENTIFIER, "Ship Books To The School" },
                { PersonalizationPanelDescriptor.IDENTIFIER, "No Personalization" },
                { PageInsertsPanelDescriptor.IDENTIFIER, "No Stock Autograph", "No Current Events" },
                { SpecialInstructionsPanelDescriptor.IDENTIFIER }, { ApproveBookSubmissionPanelDescriptor.IDENTIFIER } }) {
            await(wizard, step[0]);
            for (int i = 1; i < step.length; i++) click(wizard, (String) step[i]);
            next(wizard);
        }
        // The conclusion panel for an online submission, closed with the wizard's Finish command.
        await(wizard, SubmittedOnlineConclusionPanelDescriptor.IDENTIFIER);
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.FINISH_BUTTON_ACTION_COMMAND);
        onEdt(() -> { }); // the action checks the book in once its wizard has closed

        // The server stores the submission as one file under "online-books", whose name starts
        // with the book's UUID.
        File[] stored = new File(serverFolder, "online-books").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().startsWith(online.getHandle().getUUID().toString()));
        // The file holds JSON that converts back to ExportProperties.
        ExportProperties sent = new JSONConverterService().getConverter(ExportProperties.class)
                .buildObject(FileUtils.readFileToString(stored[0], "UTF-8"));
        assertEquals(export.getHandle(), sent.getHandle());
        assertEquals("North High", sent.getSchool().getName());
        // Four pages, as made by desktopBook(4).
        assertEquals(Integer.valueOf(4), sent.getNumberOfPages());
        assertNotNull(sent.getSubmitted());
        // The submitted date sent to the server also appears in the online book's
        // ExportProperties.
        assertEquals(sent.getSubmitted(), online.list(ExportProperties.class).get(0).getSubmitted());
    }

    @Test
    public void uploadedDesktopBookIsStoredWhole() throws Exception {
        File book = folder.newFile("book.ezb");
        // 5 × 1024 × 1024 + 17 = 5,242,897 bytes, filled from a Random with a fixed seed so the
        // content is the same on each run.
        byte[] content = new byte[5 * 1024 * 1024 + 17];
        new java.util.Random(7).nextBytes(content);
        FileUtils.writeByteArrayToFile(book, content);
        // The task is built directly from a new messenger and the server address, not through an
        // action.
        UploadDesktopBookTask upload = new UploadDesktopBookTask(messengers().newMessenger(),
                w.appSettings.getPublicOnlineServerAddress(), 1001, book, UUID.randomUUID(), 1);
        upload.execute();
        // get is called before the server folder is read.
        upload.get();

        File[] stored = new File(serverFolder, "desktop-books").listFiles();
        assertEquals(1, stored.length);
        // Exactly one file under "desktop-books", holding the same bytes as the upload.
        assertArrayEquals(content, FileUtils.readFileToByteArray(stored[0]));
    }
}
