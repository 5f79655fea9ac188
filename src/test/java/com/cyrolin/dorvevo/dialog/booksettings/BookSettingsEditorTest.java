package com.cyrolin.dorvevo.dialog.booksettings;

import static net.dorvevo.WizardDriver.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.EditBookAction;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.awt.Window;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.dorvevo.WizardDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Edit Book Properties: the book settings editor as EditBookAction opens it on a local book.
 */
public class BookSettingsEditorTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void changedInteriorFormatIsSavedToTheBook() throws Exception {
        WizardDriver app = new WizardDriver(folder.newFolder("user"), "http://127.0.0.1:9/none");
        SQLiteDataStore book = new SQLiteDataStore(FileUtil.getTemporaryFile(), UUID.randomUUID());
        YearbookProperties yearbook = new YearbookProperties(new ResourceHandle(book.getHandle(), UUID.randomUUID()));
        yearbook.setBookRole(BookRole.MASTER);
        yearbook.setBodyFormat(OutputColorFormat.COLOR);
        yearbook.setBodySize(PageSize._8_5x11_0);
        yearbook.setPortraitTypeface(app.attManager.getTypefaceWithName(null, "Lynn").getHandle());
        yearbook.setPortraitTextSize(10f);
        yearbook.setCoverPlan(CoverPlan.OTHER_STOCK);
        yearbook.setBinding(Binding.SOFT_SADDLE_STAPLED);
        yearbook.setCoverFormat(OutputColorFormat.COLOR);
        book.put(yearbook);
        book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 1, PageSize._8_5x11_0));
        app.dsManager.putDataStore(book);
        app.appModel.setCurrentDataStore(book);
        EditBookAction edit = new EditBookAction(null, null, app.appModel, app.appProperties, app.attManager, app.editorModel,
                app.pdController, app.dialogs, app.boxes, app.resources, app.messengers.newMessenger(), app.undoModel);
        SwingUtilities.invokeLater(() -> edit.actionPerformed(null));
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window.isShowing() && window instanceof JDialog && "Book Settings".equals(((JDialog) window).getTitle())) dialog = (JDialog) window;
        }
        JDialog settings = dialog;
        AbstractButton save = onEdt(() -> choose(settings.getContentPane(), "Save Changes"));
        for (int i = 0; i < 200 && !save.isEnabled(); i++) Thread.sleep(50);
        onEdt(() -> { ((AbstractButton) find(settings.getContentPane(), ".blackAndWhiteButton")).doClick(); save.doClick(); return null; });
        for (int i = 0; i < 200 && settings.isShowing(); i++) Thread.sleep(50);
        assertFalse(settings.isShowing());
        assertEquals(OutputColorFormat.BLACK_AND_WHITE, book.list(YearbookProperties.class).get(0).getBodyFormat());
    }
}
