/*
 * Starts a local BookServer and an editor with online features and that server's address, and
 * prepares a temporary SQLite book holding one YearbookProperties. The first test opens that book,
 * tries a refused activation, goes back and cancels, then checks that no book is current or
 * listed. The second test skips to the portrait text options panel with the book set as the
 * wizard's data store. It checks the values written on Next and that Back from the accounts page
 * returns there.
 */
package net.dorvevo.setup;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.NewRemoteBookAction;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.io.File;
import java.util.UUID;

import net.dorvevo.setup.online.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.bookserver.BookServer;

/**
 * Activate: the online book wizard as NewRemoteBookAction starts it, against the book server
 * stand-in, which refuses every activation; the steps past activation are started behind it.
 */
public class SetupWizardOnlineTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    BookServer server;
    EditorWindowFixture w;
    SQLiteDataStore book;

    @Before
    public void startEditor() throws Exception {
        server = new BookServer(0, new File("stubs/bookserver/accounts.json"), folder.newFolder("server"));
        w = new EditorWindowFixture(folder.newFolder("user"), null, "enable-online-features=true",
                "dorvevo.public.online.server.address=http://127.0.0.1:" + server.getPort() + "/");
        // The book gets one YearbookProperties, which the portrait text step later reads back
        // through list(...).get(0).
        book = new SQLiteDataStore(FileUtil.getTemporaryFile(), UUID.randomUUID());
        book.put(new YearbookProperties(new ResourceHandle(book.getHandle(), UUID.randomUUID())));
    }

    @After
    public void stop() throws Exception {
        w.dispose();
        server.stop();
    }

    @Test
    public void refusedActivationOffersAnotherTryAndCancelLeavesNoBookOpen() throws Exception {
        w.open(book);
        w.answers.add(new String[] { "No" }); // not to save the book first
        StartOnlineBookWizard wizard = w.start(w.action(NewRemoteBookAction.class), StartOnlineBookWizard.class);
        type(wizard, "productionIdField", "4711");
        type(wizard, "activationCode", UUID.randomUUID().toString());
        next(wizard);
        // A refused activation shows the online wizard's error panel, and Back returns to the
        // activation entry page.
        assertEquals(ErrorPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        // Waits up to about 5 seconds for the dialog to close, then checks that cancelling left
        // the book opened above neither current nor listed.
        for (int i = 0; i < 100 && wizard.getDialog().isShowing(); i++) Thread.sleep(50);
        assertNull(w.appModel.getCurrentDataStore());
        assertFalse(w.dsManager.listDataStores().contains(book));
    }

    @Test
    public void portraitTextOptionsAreStoredAndTheAccountsStepGoesBackToThem() throws Exception {
        StartOnlineBookWizard wizard = w.start(w.action(NewRemoteBookAction.class), StartOnlineBookWizard.class);
        wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE, book);
        onEdt(() -> wizard.setCurrentPanel(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER));
        next(wizard);
        assertEquals(EnterUserAccountInformationPanelDescriptor.IDENTIFIER, current(wizard));
        YearbookProperties properties = book.list(YearbookProperties.class).get(0);
        // Nothing was typed on the portrait text panel, so the size of 10 and the typeface are the
        // values it writes on Next by itself.
        assertEquals(10f, properties.getPortraitTextSize(), 0f);
        assertNotNull(properties.getPortraitTypeface());
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        // Cancel only closes the wizard here; this test never opened the book in the editor.
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
    }
}
