/*
 * Runs the online book wizard that NewRemoteBookAction starts, with online features turned on and
 * the server address pointed at a local BookServer. Each test gets a temporary SQLite book holding
 * one YearbookProperties record. Some tests open that book in the window; others hand it to the
 * wizard as a wizard property and jump straight to a later panel with setCurrentPanel. Covered are
 * the refused activation path, the portrait text step storing its defaults, and the account step
 * staying responsive or reaching the error panel while the server is held or stopped.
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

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
        // The book is new in a temporary file, and its one properties record is what the portrait
        // text step later fills in.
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
        // The book is open before the wizard starts, and the last two checks require that
        // cancelling leaves it neither current nor registered.
        w.open(book);
        w.answers.add(new String[] { "No" }); // not to save the book first
        StartOnlineBookWizard wizard = w.start(w.action(NewRemoteBookAction.class), StartOnlineBookWizard.class);
        type(wizard, "productionIdField", "4711");
        type(wizard, "activationCode", UUID.randomUUID().toString());
        next(wizard);
        // The server refuses the code, so Next lands on the error panel, and Back returns to the
        // entry form.
        assertEquals(ErrorPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        // Polls up to 100 times at 50 ms (about 5 seconds) for the dialog to close before the
        // checks on the open book.
        for (int i = 0; i < 100 && wizard.getDialog().isShowing(); i++) Thread.sleep(50);
        assertNull(w.appModel.getCurrentDataStore());
        assertFalse(w.dsManager.listDataStores().contains(book));
    }

    @Test
    public void portraitTextOptionsAreStoredAndTheAccountsStepGoesBackToThem() throws Exception {
        StartOnlineBookWizard wizard = w.start(w.action(NewRemoteBookAction.class), StartOnlineBookWizard.class);
        // Handing over the book and jumping to the portrait text panel skips activation, which the
        // server would refuse.
        wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE, book);
        onEdt(() -> wizard.setCurrentPanel(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER));
        next(wizard);
        assertEquals(EnterUserAccountInformationPanelDescriptor.IDENTIFIER, current(wizard));
        // These values are read back from the book after Next, so they show the defaults were
        // written: a size of 10 and some typeface.
        YearbookProperties properties = book.list(YearbookProperties.class).get(0);
        assertEquals(10f, properties.getPortraitTextSize(), 0f);
        assertNotNull(properties.getPortraitTypeface());
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
    }

    @Test
    public void creatingAnAccountLeavesTheWindowLiveWhileTheServerIsBusy() throws Exception {
        StartOnlineBookWizard wizard = accountForm("pat");
        // The button is found by its text among all buttons in the dialog, and get() throws if no
        // button reads Create Account.
        JButton create = findAll(wizard.getDialog(), JButton.class).stream()
                .filter(b -> "Create Account".equals(b.getText())).findFirst().get();
        // The latch is counted down only when the event thread runs a later task, so reaching zero
        // shows the thread has returned from the click.
        CountDownLatch edtFree = new CountDownLatch(1);
        synchronized (server) { // the stand-in answers under its own lock, so it waits here
            // invokeAndWait returns once the click handler returns. If the handler waited on the
            // server inside it, the held lock would stall it and the test would hang here rather
            // than fail.
            SwingUtilities.invokeAndWait(create::doClick);
            SwingUtilities.invokeLater(edtFree::countDown);
            // The 5 second wait runs while the lock is still held, so the server's answers are
            // still pending when the event thread is checked.
            assertTrue("event thread blocked by the server requests", edtFree.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void aServerFailureWhileCreatingAnAccountShowsTheErrorPanelAndBackReturnsToTheForm() throws Exception {
        StartOnlineBookWizard wizard = accountForm("sam");
        // Stopping the server makes the account request fail instead of being answered.
        server.stop();
        click(wizard, "Create Account");
        await(wizard, ErrorPanelDescriptor.IDENTIFIER);
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterUserAccountInformationPanelDescriptor.IDENTIFIER, current(wizard));
    }

    /** The accounts step with "create" chosen and the form filled for the given name. */
    private StartOnlineBookWizard accountForm(String name) throws Exception {
        StartOnlineBookWizard wizard = w.start(w.action(NewRemoteBookAction.class), StartOnlineBookWizard.class);
        // The book and its handle are both set before the jump, so the account panel has them when
        // it opens.
        wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE, book);
        wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE_HANDLE, book.getHandle());
        onEdt(() -> wizard.setCurrentPanel(EnterUserAccountInformationPanelDescriptor.IDENTIFIER));
        // The create option is clicked by its text on the dialog, and the password and its
        // confirmation are typed the same so the form is complete.
        click(wizard.getDialog(), "I would like to create");
        type(wizard, EnterUserAccountInformationPanel.USERNAME, name);
        type(wizard, EnterUserAccountInformationPanel.PASSWORD, "secret");
        type(wizard, EnterUserAccountInformationPanel.PASSWORD_CONFIRMATION, "secret");
        type(wizard, EnterUserAccountInformationPanel.FIRST_NAME, "Pat");
        type(wizard, EnterUserAccountInformationPanel.LAST_NAME, "Lee");
        return wizard;
    }
}
