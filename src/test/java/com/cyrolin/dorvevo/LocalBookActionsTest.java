/*
 * Runs the File-menu actions on local books in a new editor per test, started with a fresh user
 * folder and no book open. Dialogs are answered from w.answers in the order they appear: a File
 * for a file chooser, a String array of button text for a question. Each test then checks which
 * data store is current, which ones the data store manager lists, the dialog texts shown, and the
 * files on disk, reopened through pagesIn.
 */
package com.cyrolin.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.CloseBookAction;
import com.cyrolin.dorvevo.actions.ExitAction;
import com.cyrolin.dorvevo.actions.MergeAction;
import com.cyrolin.dorvevo.actions.OpenLocalBookAction;
import com.cyrolin.dorvevo.actions.SaveAction;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.FileFormatAnalyzer;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The File menu jobs on local books, in the editor as DorveVoMain starts it, dialogs answered from a script. */
public class LocalBookActionsTest {

    /**
     * A per-test folder, so each test's books and user folder are removed after it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    EditorWindowFixture w;
    SaveAction save;
    OpenLocalBookAction open;
    CloseBookAction close;
    MergeAction merge;
    ExitAction exit;

    @Before
    public void startEditor() throws Exception {
        w = new EditorWindowFixture(folder.newFolder("user"), null);
        // These are the instances the fixture's editor holds, so isEnabled reflects that editor's
        // state.
        save = w.action(SaveAction.class);
        open = w.action(OpenLocalBookAction.class);
        close = w.action(CloseBookAction.class);
        merge = w.action(MergeAction.class);
        exit = w.action(ExitAction.class);
    }

    @After
    public void stopEditor() throws Exception {
        w.dispose();
    }

    /** A book saved once (a book never saved is deleted when it closes). */
    private File savedBook(String name) throws Exception {
        // The second argument is the page count, one here.
        return EditorWindowFixture.makeBook(new File(folder.getRoot(), name), 1);
    }

    private int pagesIn(File file) throws Exception {
        // Opens the file under a new random handle, separate from any store the editor holds.
        SQLiteDataStore ds = new SQLiteDataStore(file, UUID.randomUUID());
        ds.lock(); // the program let go of the file
        // The store is closed in finally even when counting throws.
        try { return ds.count(Page.class); } finally { ds.close(); }
    }

    @Test
    public void saveOfNewBookGoesThroughSaveAsAndWorksOnTheNewFile() throws Exception {
        // newBook makes a temporary one-page book and open makes it current.
        SQLiteDataStore temp = w.open(w.newBook(1));
        assertTrue(temp.isTemporary() && save.isEnabled());
        // The chosen file has no extension; the save writes "school.ezb", as the next assertion
        // shows.
        w.answers.add(new File(folder.getRoot(), "school"));
        w.perform(save);
        SQLiteDataStore current = (SQLiteDataStore) w.appModel.getCurrentDataStore();
        assertEquals(new File(folder.getRoot(), "school.ezb"), current.getFile());
        assertFalse(current.isTemporary());
        // Save As yields a new store with its own handle rather than renaming the temporary one.
        assertNotEquals(temp.getHandle(), current.getHandle());
        assertEquals(1, current.count(Page.class));
        // The saved file must carry file version 13 as FileFormatAnalyzer reads it.
        assertEquals(13, new FileFormatAnalyzer().findFileVersion(current.getFile()));
        // The manager drops the temporary store once the saved copy takes over.
        assertTrue(w.dsManager.listDataStores().contains(current) && !w.dsManager.listDataStores().contains(temp));
    }

    @Test
    public void saveAsPointsTemplatesAtTheCopiedBackground() throws Exception {
        SQLiteDataStore temp = w.open(w.newBook(1));
        final Picture[] picture = new Picture[1];
        EditorWindowFixture.onEdt(() -> {
            // The template's background points at the picture through a handle inside the
            // temporary store.
            picture[0] = temp.put(new Picture(new ResourceHandle(temp.getHandle(), UUID.randomUUID()), "bg", PictureRole.PageBackground, null, 300, 300, "png"));
            temp.put(new Template(new ResourceHandle(temp.getHandle(), UUID.randomUUID()), "t", PageSize._8_5x11_0, new ArrayList<Box>(), picture[0].getHandle()));
        });
        w.answers.add(new File(folder.getRoot(), "templates"));
        w.perform(save);
        DataStore current = w.appModel.getCurrentDataStore();
        // After Save As the handle's data-store part names the new store, so the copy's templates
        // do not point back at the temporary book.
        assertEquals(current.getHandle(), current.list(Template.class).get(0).getBackground().getDSHandle());
    }

    @Test
    public void saveAsThatCannotWriteTheFileKeepsTheBookOpen() throws Exception {
        SQLiteDataStore temp = w.open(w.newBook(1));
        // The folder "missing" does not exist, so writing fails; an error dialog is shown and the
        // temporary book stays current with its page.
        w.answers.add(new File(folder.getRoot(), "missing/school"));
        w.perform(save);
        assertTrue(w.dialogTexts.get(0).contains("could not be saved"));
        assertSame(temp, w.appModel.getCurrentDataStore());
        assertEquals(1, temp.count(Page.class));
    }

    @Test
    public void saveCommitsAndCloseWithoutSavingRollsBack() throws Exception {
        w.open(w.newBook(1));
        // The book is new, so this first save goes through Save As to the given file.
        File file = new File(folder.getRoot(), "book.ezb");
        w.answers.add(file);
        w.perform(save);
        DataStore book = w.appModel.getCurrentDataStore();
        final Page[] two = new Page[1];
        EditorWindowFixture.onEdt(() -> two[0] = book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 2, PageSize._8_5x11_0)));
        // The side panel stores the new page's thumbnail in the book a moment later.
        EditorWindowFixture.waitFor(() -> book.attachmentExists(two[0].getHandle(), "PAGE_THUMBNAIL"));
        // The second save commits page 2; wouldRollback false means nothing is left uncommitted.
        w.perform(save);
        assertFalse(book.wouldRollback());
        // Page 3 is added but never saved.
        EditorWindowFixture.onEdt(() -> book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 3, PageSize._8_5x11_0)));
        // "No" answers the question to save on close, so page 3 is rolled back.
        w.answers.add(new String[] { "No" });
        w.perform(close);
        // The close used the one queued answer and asked nothing more.
        assertTrue(w.answers.isEmpty());
        assertNull(w.appModel.getCurrentDataStore());
        assertFalse(close.isEnabled() || save.isEnabled());
        assertFalse(w.dsManager.listDataStores().contains(book));
        // The file keeps pages 1 and 2 only.
        assertEquals(2, pagesIn(file));
    }

    @Test
    public void closeKeepsTheBookOpenWhenItsSaveIsCancelled() throws Exception {
        SQLiteDataStore temp = w.open(w.newBook(1));
        // "Yes" to saving on close leads to Save As, because the book was never saved.
        w.answers.add(new String[] { "Yes" });
        w.answers.add(new String[] { "Cancel" }); // the save-as file dialog
        w.perform(close);
        assertTrue(w.answers.isEmpty());
        // The cancelled file chooser cancels the close as well.
        assertSame(temp, w.appModel.getCurrentDataStore());
        assertEquals(1, temp.count(Page.class));
    }

    @Test
    public void saveKeepsAnAttachmentRemovedAndStoredAgain() throws Exception {
        w.open(w.newBook(1));
        w.answers.add(new File(folder.getRoot(), "book.ezb"));
        w.perform(save);
        final SQLiteDataStore book = (SQLiteDataStore) w.appModel.getCurrentDataStore();
        final Page page = book.list(Page.class).get(0);
        // Stores a one-byte attachment named "DATA" and saves it.
        EditorWindowFixture.onEdt(() -> book.putAttachment(page, "DATA", "", new byte[] { 1 }));
        w.perform(save);
        // Removing and storing the same name again before one save must leave the attachment
        // present after that save.
        EditorWindowFixture.onEdt(() -> { book.removeAttachment(page, "DATA"); book.putAttachment(page, "DATA", "", new byte[] { 2 }); });
        w.perform(save);
        assertTrue(book.listAttachments(page.getHandle()).contains("DATA"));
    }

    @Test
    public void openChecksTheFileVersionThenReplacesTheCurrentBook() throws Exception {
        File book = savedBook("old.ezb");
        // A plain text file that only has the book extension.
        File text = folder.newFile("notes.ezb");
        Files.write(text.toPath(), "not a book".getBytes());
        File twelve = savedBook("twelve.ezb");
        Connection c = DriverManager.getConnection("jdbc:sqlite:" + twelve.getAbsolutePath());
        c.createStatement().execute("pragma user_version = 12");
        c.close();
        SQLiteDataStore first = w.open(w.newBook(1));
        // "No" answers the question to save the current book, asked before each open.
        w.answers.add(new String[] { "No" });
        open.openLocalDataStore(text);
        w.answers.add(new String[] { "No" });
        open.openLocalDataStore(twelve);
        assertEquals(4, w.dialogTexts.size()); // each after the question to save the current book
        // Index 1 is the error for the text file and index 3 the error for the version-12 book,
        // each following its save question.
        assertTrue(w.dialogTexts.get(1).contains("does not appear"));
        assertTrue(w.dialogTexts.get(3).contains("12"));
        // Neither refused file replaced the open book.
        assertSame(first, w.appModel.getCurrentDataStore());
        w.answers.add(new String[] { "No" });
        // Through perform the open action shows a file chooser, so after the save question the
        // file itself is answered.
        w.answers.add(book);
        w.perform(open);
        SQLiteDataStore current = (SQLiteDataStore) w.appModel.getCurrentDataStore();
        assertEquals(book, current.getFile());
        assertTrue(w.dsManager.listDataStores().contains(current) && !w.dsManager.listDataStores().contains(first));
    }

    @Test
    public void openRefusingAnExportLeavesNoClosedBookCurrent() throws Exception {
        File exported = savedBook("export.ezb");
        SQLiteDataStore ds = new SQLiteDataStore(exported, UUID.randomUUID());
        // Marks the saved book as exported, then closes it so the editor can open the file.
        ds.export();
        ds.close();
        w.open(w.newBook(1));
        w.answers.add(new String[] { "No" });
        open.openLocalDataStore(exported);
        // Opening an exported file is refused with a message that follows the save question at
        // index 0.
        assertTrue(w.dialogTexts.get(1).contains("Exported files"));
        // The current book was already closed before the refusal, so no book is current afterwards
        // and Save is disabled.
        assertNull(w.appModel.getCurrentDataStore());
        assertFalse(save.isEnabled());
    }

    @Test(timeout = 60000)
    public void mergeCopiesPagesOfABookWithTheSamePageSize() throws Exception {
        File other = new File(folder.getRoot(), "other.ezb");
        File wide = new File(folder.getRoot(), "wide.ezb");
        for (File f : new File[] { other, wide }) {
            SQLiteDataStore ds = new SQLiteDataStore(f, UUID.randomUUID());
            // "other" shares the master's body size; "wide" has a different one.
            PageSize size = f == other ? PageSize._8_5x11_0 : PageSize._5_5x8_5;
            YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
            props.setBodySize(size);
            ds.put(props);
            ds.put(new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), 1, size));
            // Committed and closed so the merge can read the file.
            ds.commit();
            ds.close();
        }
        // No book is open, so the open action asks only for the file; the master has four pages.
        w.answers.add(EditorWindowFixture.makeBook(new File(folder.getRoot(), "school.ezb"), 4));
        w.perform(open);
        SQLiteDataStore master = (SQLiteDataStore) w.appModel.getCurrentDataStore();
        assertTrue(w.editorModel.getLeftPage() instanceof Cover); // the new page is loaded from the merge thread
        assertTrue(merge.isEnabled());
        w.answers.add(wide);
        w.perform(merge);
        // The wide book is refused with a message, and the master keeps its four pages.
        assertTrue(w.dialogTexts.get(0).contains("different page size"));
        assertEquals(4, master.count(Page.class));
        w.answers.add(other);
        w.perform(merge);
        // The second merge adds no dialog text to the earlier refusal.
        assertEquals(1, w.dialogTexts.size());
        // Four pages plus the merged one gives five, while the merged file still holds its own
        // single page.
        assertEquals(5, master.count(Page.class));
        assertEquals(1, pagesIn(other));
    }

    @Test(timeout = 60000)
    public void mergeKeepsASpreadOfTheMergedBookInTheMaster() throws Exception {
        File spread = new File(folder.getRoot(), "spread.ezb");
        SQLiteDataStore ds = new SQLiteDataStore(spread, UUID.randomUUID());
        YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
        props.setBodySize(PageSize._8_5x11_0);
        ds.put(props);
        Page one = new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), 1, PageSize._8_5x11_0);
        Page two = new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), 2, PageSize._8_5x11_0);
        // The two pages name each other as partners, forming a spread.
        one.setPartner(two.getHandle());
        two.setPartner(one.getHandle());
        ds.put(one);
        ds.put(two);
        ds.commit();
        ds.close();
        w.answers.add(EditorWindowFixture.makeBook(new File(folder.getRoot(), "school.ezb"), 4));
        w.perform(open);
        SQLiteDataStore master = (SQLiteDataStore) w.appModel.getCurrentDataStore();
        w.answers.add(spread);
        w.perform(merge);
        // No dialog appears, since the spread has the master's body size.
        assertTrue(w.dialogTexts.isEmpty());
        Page left = null, right = null;
        for (Page page : master.list(Page.class)) {
            // The merged pages follow the master's four, as numbers 5 and 6.
            if (page.getNumber() == 5) left = page;
            if (page.getNumber() == 6) right = page;
        }
        // Partner handles must name the master's copies, not the pages inside spread.ezb.
        assertEquals(right.getHandle(), left.getPartner());
        assertEquals(left.getHandle(), right.getPartner());
    }

    @Test
    public void exitOffersToSaveThenClosesAndExits() throws Exception {
        SQLiteDataStore temp = w.open(w.newBook(1));
        File file = new File(folder.getRoot(), "kept.ezb");
        // "Yes" to saving, then the file for Save As, since the book is temporary.
        w.answers.add(new String[] { "Yes" });
        w.answers.add(file);
        final int[] status = { -1 };
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission except exit, which records the status code and throws so the
        // test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        try {
            // The exit's SecurityException comes back wrapped in an InvocationTargetException.
            w.perform(exit);
        } catch (java.lang.reflect.InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof SecurityException);
        } finally {
            // Restored in finally so later tests run under the previous manager.
            System.setSecurityManager(previous);
        }
        // Exit status 0, and the chosen file holds the book's single page.
        assertEquals(0, status[0]);
        assertEquals(1, pagesIn(file));
        // The temporary book's own file is not the one chosen for Save As.
        assertFalse(temp.getFile().equals(file));
    }
}
