package net.dorvevo.setup;

import static net.dorvevo.WizardDriver.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.NewRemoteBookAction;
import com.cyrolin.dorvevo.exception.InvalidActivationCodeException;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.sun.net.httpserver.HttpServer;

import java.util.UUID;

import net.dorvevo.WizardDriver;
import net.dorvevo.setup.online.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Activate: the online book wizard as NewRemoteBookAction starts it, against a book server that
 * refuses every activation; the steps past activation are started behind it.
 */
public class SetupWizardOnlineTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    WizardDriver app;
    NewRemoteBookAction activate;
    SQLiteDataStore book;

    @Before
    public void wire() throws Exception {
        server = refusingServer(InvalidActivationCodeException.class);
        app = new WizardDriver(folder.newFolder("user"), address(server));
        activate = new NewRemoteBookAction(null, null, app.appModel, app.appSettings, app.dsManager, app.dialogs,
                app.save, app.attManager, app.undoModel, app.resources, app.messengers);
        book = new SQLiteDataStore(FileUtil.getTemporaryFile(), UUID.randomUUID());
        book.put(new YearbookProperties(new ResourceHandle(book.getHandle(), UUID.randomUUID())));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void refusedActivationOffersAnotherTryAndCancelLeavesNoBookOpen() throws Exception {
        app.dsManager.putDataStore(book);
        app.appModel.setCurrentDataStore(book);
        StartOnlineBookWizard wizard = start(activate, StartOnlineBookWizard.class);
        type(wizard, "productionIdField", "4711");
        type(wizard, "activationCode", UUID.randomUUID().toString());
        next(wizard);
        assertEquals(ErrorPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        for (int i = 0; i < 100 && wizard.getDialog().isShowing(); i++) Thread.sleep(50);
        assertNull(app.appModel.getCurrentDataStore());
        assertFalse(app.dsManager.listDataStores().contains(book));
    }

    @Test
    public void portraitTextOptionsAreStoredAndTheAccountsStepGoesBackToThem() throws Exception {
        StartOnlineBookWizard wizard = start(activate, StartOnlineBookWizard.class);
        wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE, book);
        onEdt(() -> { wizard.setCurrentPanel(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER); return null; });
        next(wizard);
        assertEquals(EnterUserAccountInformationPanelDescriptor.IDENTIFIER, current(wizard));
        YearbookProperties properties = book.list(YearbookProperties.class).get(0);
        assertEquals(10f, properties.getPortraitTextSize(), 0f);
        assertNotNull(properties.getPortraitTypeface());
        press(wizard, Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, Wizard.CANCEL_BUTTON_ACTION_COMMAND);
    }
}
