/*
 * Builds a temporary local master book and opens it in an editor window, then starts the Edit Book
 * Properties action without waiting for it. The test finds the Book Settings dialog, switches the
 * interior to black and white and saves. It then reads the stored YearbookProperties back to see
 * that the change reached the book.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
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

import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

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
        EditorWindowFixture w = new EditorWindowFixture(folder.newFolder("user"), null);
        // A new book in a temporary file, filled in here before the editor sees it.
        SQLiteDataStore book = new SQLiteDataStore(FileUtil.getTemporaryFile(), UUID.randomUUID());
        YearbookProperties yearbook = new YearbookProperties(new ResourceHandle(book.getHandle(), UUID.randomUUID()));
        yearbook.setBookRole(BookRole.MASTER);
        yearbook.setBodyFormat(OutputColorFormat.COLOR);
        yearbook.setBodySize(PageSize._8_5x11_0);
        // The portrait typeface is looked up by name through the fixture's attachment manager.
        yearbook.setPortraitTypeface(w.attManager.getTypefaceWithName(null, "Lynn").getHandle());
        yearbook.setPortraitTextSize(10f);
        yearbook.setCoverPlan(CoverPlan.OTHER_STOCK);
        yearbook.setBinding(Binding.SOFT_SADDLE_STAPLED);
        yearbook.setCoverFormat(OutputColorFormat.COLOR);
        book.put(yearbook);
        book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 1, PageSize._8_5x11_0));
        w.open(book);
        // The action is started rather than performed, since the test thread has to stay free to
        // drive the dialog the action shows.
        w.start(w.action(EditBookAction.class));
        JDialog settings = awaitDialog("Book Settings");
        // The test waits until a Save Changes button exists and is enabled before clicking
        // anything, since the dialog may still be loading.
        waitFor(() -> findAll(settings, AbstractButton.class).stream().anyMatch(b -> "Save Changes".equals(b.getText()) && b.isEnabled()));
        click(settings, ".blackAndWhiteButton");
        click(settings, "Save Changes");
        awaitClosed(settings);
        // Reading back from the store, not from the dialog, proves the change was saved to the
        // book.
        assertEquals(OutputColorFormat.BLACK_AND_WHITE, book.list(YearbookProperties.class).get(0).getBodyFormat());
    }
}
