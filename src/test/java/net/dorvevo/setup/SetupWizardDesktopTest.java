package net.dorvevo.setup;

import static net.dorvevo.WizardDriver.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.NewLocalBookAction;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.exception.InvalidActivationCodeException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.sun.net.httpserver.HttpServer;

import java.util.UUID;

import net.dorvevo.WizardDriver;
import net.dorvevo.setup.desktop.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > New: the desktop book wizard as NewLocalBookAction starts it, against a book server that
 * refuses every activation.
 */
public class SetupWizardDesktopTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    WizardDriver app;
    NewLocalBookAction newBook;

    @Before
    public void wire() throws Exception {
        server = refusingServer(InvalidActivationCodeException.class);
        app = new WizardDriver(folder.newFolder("user"), address(server));
        newBook = new NewLocalBookAction(null, null, app.appModel, app.appProperties, app.dsManager, app.dialogs,
                app.save, app.attManager, app.undoModel, app.resources, app.messengers);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private DataStore opened() throws Exception {
        for (int i = 0; i < 600 && app.appModel.getCurrentDataStore() == null; i++) Thread.sleep(50);
        return app.appModel.getCurrentDataStore();
    }

    @Test
    public void masterBookRefusedActivationIsSetUpByHandAndOpens() throws Exception {
        StartDesktopBookWizard wizard = start(newBook, StartDesktopBookWizard.class);
        click(wizard, "masterButton");
        next(wizard);
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        click(wizard, "activateButton");
        type(wizard, "productionIdField", "4711");
        type(wizard, "activationCode", UUID.randomUUID().toString());
        next(wizard);
        await(wizard, ActivationFailurePanelDescriptor.IDENTIFIER);
        next(wizard);
        assertEquals(StandardOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        type(wizard, "StandardOptionsPanel.expectedPagesField", "24");
        click(wizard, "StandardOptionsPanel.letterButton");
        click(wizard, "StandardOptionsPanel.colorButton");
        click(wizard, "StandardOptionsPanel.dorvevoCustomPlan");
        next(wizard);
        assertEquals(SelectCoverOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        click(wizard, "hardCoverButton");
        next(wizard);

        DataStore book = opened();
        assertNotNull(book);
        assertTrue(app.dsManager.listDataStores().contains(book));
        YearbookProperties properties = book.list(YearbookProperties.class).get(0);
        assertEquals(BookRole.MASTER, properties.getBookRole());
        assertEquals(Binding.STANDARD_HARD_COVER, properties.getBinding());
        assertEquals(ApplicationProperties.BRAND, properties.getBrand());
        assertEquals(24, book.list(Page.class).size());
        assertEquals(1, book.list(Cover.class).size());
        assertEquals("Default", book.list(Tag.class).get(0).getName());
        assertEquals(PictureRole.values().length + 1, book.list(Category.class).size());
    }

    @Test
    public void satelliteBookOpensWithItsPages() throws Exception {
        StartDesktopBookWizard wizard = start(newBook, StartDesktopBookWizard.class);
        click(wizard, "satelliteButton");
        next(wizard);
        assertEquals(SatelliteOptionsPanelDescriptor.IDENTIFIER, current(wizard));
        type(wizard, "SatelliteOptionsPanel.expectedPagesField", "8");
        click(wizard, "SatelliteOptionsPanel.letterButton");
        next(wizard);

        DataStore book = opened();
        assertEquals(BookRole.SATELLITE, book.list(YearbookProperties.class).get(0).getBookRole());
        assertEquals(8, book.list(Page.class).size());
        assertTrue(book.list(Cover.class).isEmpty());
    }

    @Test
    public void portraitOptionsGoBackToTheCoverPlanOnlyForCustomCovers() throws Exception {
        StartDesktopBookWizard wizard = start(newBook, StartDesktopBookWizard.class);
        YearbookProperties properties = new YearbookProperties(new ResourceHandle(new DataStoreHandle(UUID.randomUUID(), 0L, ""), UUID.randomUUID()));
        wizard.setWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY, properties);
        onEdt(() -> { wizard.setCurrentPanel(PortraitOptionsPanelDescriptor.IDENTIFIER); return null; });
        properties.setCoverPlan(CoverPlan.OTHER_CUSTOM);
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(CustomCoverPlanPanelDescriptor.IDENTIFIER, current(wizard));
        onEdt(() -> { wizard.setCurrentPanel(PortraitOptionsPanelDescriptor.IDENTIFIER); return null; });
        properties.setCoverPlan(CoverPlan.OTHER_STOCK);
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.BACK_BUTTON_ACTION_COMMAND);
        assertEquals(EnterActivationInformationPanelDescriptor.IDENTIFIER, current(wizard));
        press(wizard, com.cyrolin.dorvevo.wizards2.Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        Thread.sleep(200);
        assertNull(app.appModel.getCurrentDataStore());
    }
}
