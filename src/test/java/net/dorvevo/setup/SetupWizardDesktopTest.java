/*
 * Runs the desktop new-book wizard that NewLocalBookAction starts, with the editor's online server
 * address pointed at a local BookServer that test setup starts. Tests click and type by component
 * name, step with next, and compare the current panel's identifier after each step. Two tests run
 * through to a created book and inspect its stored resources, which opened() finds by polling
 * until the application model reports a current store. The others step backwards or jump to a
 * panel to check navigation, and check that cancelling leaves no book open.
 */
package net.dorvevo.setup;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.NewLocalBookAction;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.io.File;
import java.util.UUID;

import net.dorvevo.setup.desktop.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.bookserver.BookServer;

/**
 * File > New: the desktop book wizard as NewLocalBookAction starts it, against the book server
 * stand-in, which refuses every activation.
 */
public class SetupWizardDesktopTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    BookServer server;
    EditorWindowFixture w;

    @Before
    public void startEditor() throws Exception {
        // The temporary folder is split into "server" and "user" subfolders so the server's files
        // and the editor's settings stay apart. Port 0 is passed, and the port is read back from
        // the server to build the address given to the editor.
        server = new BookServer(0, new File("stubs/bookserver/accounts.json"), folder.newFolder("server"));
        w = new EditorWindowFixture(folder.newFolder("user"), null,
                "dorvevo.public.online.server.address=http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stop() throws Exception {
        // The window is disposed before the server stops, after every test.
        w.dispose();
        server.stop();
    }

    private DataStore opened() throws Exception {
        // Polls every 50 ms, up to 600 times (about 30 seconds), and stops as soon as a store is
        // current. If none opens in time it returns null, which fails the caller's checks.
        for (int i = 0; i < 600 && w.appModel.getCurrentDataStore() == null; i++) Thread.sleep(50);
        return w.appModel.getCurrentDataStore();
    }

    @Test
    public void masterBookRefusedActivationIsSetUpByHandAndOpens() throws Exception {
        StartDesktopBookWizard wizard = w.start(w.action(NewLocalBookAction.class), StartDesktopBookWizard.class);
        // Choosing master leads to the activation step.
        click(wizard, "masterButton");
        next(wizard);
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        click(wizard, "activateButton");
        // A production id and a random activation code are sent. The server refuses them, and Next
        // from the failure panel continues to the options entered by hand instead of stopping.
        type(wizard, "productionIdField", "4711");
        type(wizard, "activationCode", UUID.randomUUID().toString());
        next(wizard);
        // The failure panel is awaited rather than checked at once, because it comes only after
        // the server replies.
        await(wizard, ActivationFailurePanelDescriptor.IDENTIFIER);
        next(wizard);
        assertEquals(StandardOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        // The 24 pages typed here are the 24 checked below, together with letter size, color and
        // the custom plan.
        type(wizard, "StandardOptionsPanel.expectedPagesField", "24");
        click(wizard, "StandardOptionsPanel.letterButton");
        click(wizard, "StandardOptionsPanel.colorButton");
        click(wizard, "StandardOptionsPanel.dorvevoCustomPlan");
        next(wizard);
        assertEquals(SelectCoverOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        click(wizard, "hardCoverButton");
        // The last Next creates the book, and opened() waits for it to become current.
        next(wizard);

        DataStore book = opened();
        assertNotNull(book);
        // The new book must be both current and registered with the data store manager.
        assertTrue(w.dsManager.listDataStores().contains(book));
        YearbookProperties properties = book.list(YearbookProperties.class).get(0);
        assertEquals(BookRole.MASTER, properties.getBookRole());
        assertEquals(Binding.STANDARD_HARD_COVER, properties.getBinding());
        assertEquals(ApplicationProperties.BRAND, properties.getBrand());
        assertEquals(24, book.list(Page.class).size());
        assertEquals(1, book.list(Cover.class).size());
        assertEquals("Default", book.list(Tag.class).get(0).getName());
        // Expects one category per PictureRole plus one more, so adding a role changes this count.
        assertEquals(PictureRole.values().length + 1, book.list(Category.class).size());
    }

    @Test
    public void satelliteBookOpensWithItsPages() throws Exception {
        StartDesktopBookWizard wizard = w.start(w.action(NewLocalBookAction.class), StartDesktopBookWizard.class);
        click(wizard, "satelliteButton");
        next(wizard);
        assertEquals(SatelliteOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        // Here the book gets 8 pages in letter size, and a satellite book is expected to have no
        // cover, unlike the master's single one.
        type(wizard, "SatelliteOptionsPanel.expectedPagesField", "8");
        click(wizard, "SatelliteOptionsPanel.letterButton");
        next(wizard);

        DataStore book = opened();
        assertEquals(BookRole.SATELLITE, book.list(YearbookProperties.class).get(0).getBookRole());
        assertEquals(8, book.list(Page.class).size());
        assertTrue(book.list(Cover.class).isEmpty());
    }

    @Test
    public void satelliteOptionsLeftEmptyStillGoBackAndCancel() throws Exception {
        StartDesktopBookWizard wizard = w.start(w.action(NewLocalBookAction.class), StartDesktopBookWizard.class);
        click(wizard, "satelliteButton");
        next(wizard);
        // Back works from the satellite options while their fields are still empty, and Next
        // returns to them.
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(SelectBookRolePanelDescriptor.IDENTIFIER, current(wizard));
        next(wizard);
        assertEquals(SatelliteOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        // Cancel with nothing typed hides the dialog and leaves the cancel return code.
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        assertFalse(wizard.getDialog().isShowing());
        assertEquals(com.cyrolin.dorvevo.wizards2.Wizard.CANCEL_RETURN_CODE, wizard.getReturnCode());
    }

    @Test
    public void portraitOptionsGoBackToTheCoverPlanOnlyForCustomCovers() throws Exception {
        StartDesktopBookWizard wizard = w.start(w.action(NewLocalBookAction.class), StartDesktopBookWizard.class);
        // A properties object with random handles, never stored, is given to the wizard so that
        // the test can set its cover plan directly.
        YearbookProperties properties = new YearbookProperties(new ResourceHandle(new DataStoreHandle(UUID.randomUUID(), 0L, ""), UUID.randomUUID()));
        wizard.setWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY, properties);
        // The jump skips the steps that would set the plan. The plan is changed after the jump but
        // before Back, so Back acts on the plan as it is when pressed.
        onEdt(() -> wizard.setCurrentPanel(PortraitOptionsPanelDescriptor.IDENTIFIER));
        properties.setCoverPlan(CoverPlan.OTHER_CUSTOM);
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(CustomCoverPlanPanelDescriptor.IDENTIFIER, current(wizard));
        onEdt(() -> wizard.setCurrentPanel(PortraitOptionsPanelDescriptor.IDENTIFIER));
        properties.setCoverPlan(CoverPlan.OTHER_STOCK);
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.BACK_BUTTON_ACTION_COMMAND);
        // With a stock plan, Back skips the custom cover step and lands on activation information.
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        // The pause gives any late opening of a book time to happen before the check that none
        // did.
        Thread.sleep(200);
        assertNull(w.appModel.getCurrentDataStore());
    }
}
