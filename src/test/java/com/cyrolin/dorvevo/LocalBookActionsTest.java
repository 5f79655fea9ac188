package com.cyrolin.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.CloseBookAction;
import com.cyrolin.dorvevo.actions.ExitAction;
import com.cyrolin.dorvevo.actions.MergeAction;
import com.cyrolin.dorvevo.actions.OpenLocalBookAction;
import com.cyrolin.dorvevo.actions.SaveAction;
import com.cyrolin.dorvevo.actions.SaveAsAction;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.FileFormatAnalyzer;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.util.FileUtil;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File menu jobs on local books, with the actions wired as DorveVoMain wires them and the
 * dialogs answered from a script.
 */
public class LocalBookActionsTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Answers file choosers and questions in order and records messages. */
    static class ScriptedDialogs extends DialogServices {
        final LinkedList<Object> answers = new LinkedList<Object>();
        final List<String> messages = new LinkedList<String>();
        ScriptedDialogs(Frame frame, DorveVoResources resources) { super(frame, resources); }
        @Override public int displayYesNoCancelDialog(String question, String title) { return (Integer) answers.removeFirst(); }
        @Override public File displayFileOpenDialog(File dir, FileFilter filter) { return (File) answers.removeFirst(); }
        @Override public File displayFileSaveDialog(File file, FileFilter filter) { return (File) answers.removeFirst(); }
        @Override public void displayErrorMessage(String message, String title) { messages.add(message); }
        @Override public void displayInformationMessageDialog(String message, String title) { messages.add(message); }
    }

    ScriptedDialogs dialogs;
    ApplicationModel appModel;
    ApplicationSettings appSettings;
    DataStoreManager dsManager;
    SaveAction save;
    SaveAsAction saveAs;
    OpenLocalBookAction open;
    CloseBookAction close;
    MergeAction merge;
    ExitAction exit;

    @Before
    public void wireActions() throws Exception {
        System.setProperty("dorvevo.user.directory", folder.newFolder("user").getPath());
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            ApplicationProperties appProperties = new ApplicationProperties();
            appSettings = new ApplicationSettings(appProperties);
            DorveVoResources resources = new DorveVoResources();
            JFrame frame = new JFrame();
            dsManager = new DataStoreManager();
            AttachmentManager attManager = new AttachmentManager(dsManager);
            appModel = new ApplicationModel();
            PageEditorModel editorModel = new PageEditorModel();
            dialogs = new ScriptedDialogs(frame, resources);
            PageDisplayController pdController = new PageDisplayController(appModel, editorModel, dialogs, attManager);
            UndoModel undoModel = new UndoModel(appModel, editorModel, pdController);
            pdController.setUndoModel(undoModel);
            AsynchronousTaskServices atServices = new AsynchronousTaskServices(dialogs);
            PageThumbnailPanel pagesPanel = new PageThumbnailPanel(appSettings, resources, editorModel, appModel, undoModel,
                    attManager, pdController, null, new SelectedPages(), dialogs);
            BoxContainerManager bcManager = new BoxContainerManager(appModel, editorModel, attManager, pagesPanel);
            pdController.setThumbnailPanel(pagesPanel);
            pagesPanel.setBoxContainerManager(bcManager);
            saveAs = new SaveAsAction(resources, appModel, appSettings, atServices, dialogs, dsManager, editorModel, bcManager, pagesPanel);
            save = new SaveAction(null, appModel, attManager, editorModel, undoModel, saveAs, atServices, bcManager, dialogs);
            open = new OpenLocalBookAction(null, dialogs, appModel, appSettings, undoModel, dsManager, save);
            close = new CloseBookAction(null, dialogs, appModel, undoModel, dsManager, save, atServices);
            exit = new ExitAction(null, frame, dialogs, undoModel, appModel, save, atServices);
            merge = new MergeAction("Merge...", null, null, appModel, appSettings, dialogs, atServices);
            appModel.addPropertyChangeListener(save);
            appModel.addPropertyChangeListener(close);
            appModel.addPropertyChangeListener(merge);
            appModel.addPropertyChangeListener(saveAs);
        }});
    }

    private void perform(final Action action) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { action.actionPerformed(null); } });
    }

    /** A new (temporary) book as the desktop wizard leaves it: properties, one page, current. */
    private SQLiteDataStore newCurrentBook(PageSize size) throws Exception {
        SQLiteDataStore ds = new SQLiteDataStore(FileUtil.getTemporaryFile(), appSettings.getSessionId());
        YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
        props.setBodySize(size);
        ds.put(props);
        ds.put(new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), 1, size));
        dsManager.putDataStore(ds);
        appModel.setCurrentDataStore(ds);
        return ds;
    }

    /** An empty book saved once (a book never saved is deleted when it closes). */
    private File savedBook(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        SQLiteDataStore ds = new SQLiteDataStore(file, UUID.randomUUID());
        ds.commit();
        ds.close();
        return file;
    }

    private int pagesIn(File file) throws Exception {
        SQLiteDataStore ds = new SQLiteDataStore(file, UUID.randomUUID());
        ds.lock(); // the program let go of the file
        try { return ds.count(Page.class); } finally { ds.close(); }
    }

    @Test
    public void saveOfNewBookGoesThroughSaveAsAndWorksOnTheNewFile() throws Exception {
        SQLiteDataStore temp = newCurrentBook(PageSize._7x8_5);
        assertTrue(temp.isTemporary() && save.isEnabled());
        dialogs.answers.add(new File(folder.getRoot(), "school"));
        perform(save);
        SQLiteDataStore current = (SQLiteDataStore) appModel.getCurrentDataStore();
        assertEquals(new File(folder.getRoot(), "school.ezb"), current.getFile());
        assertFalse(current.isTemporary());
        assertNotEquals(temp.getHandle(), current.getHandle());
        assertEquals(1, current.count(Page.class));
        assertEquals(13, new FileFormatAnalyzer().findFileVersion(current.getFile()));
        assertTrue(dsManager.listDataStores().contains(current) && !dsManager.listDataStores().contains(temp));
    }

    @Test
    public void saveCommitsAndCloseWithoutSavingRollsBack() throws Exception {
        newCurrentBook(PageSize._7x8_5);
        File file = new File(folder.getRoot(), "book.ezb");
        dialogs.answers.add(file);
        perform(save);
        DataStore book = appModel.getCurrentDataStore();
        book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 2, PageSize._7x8_5));
        perform(save);
        assertFalse(book.wouldRollback());
        book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 3, PageSize._7x8_5));
        dialogs.answers.add(JOptionPane.NO_OPTION);
        perform(close);
        assertTrue(dialogs.answers.isEmpty());
        assertNull(appModel.getCurrentDataStore());
        assertFalse(close.isEnabled() || save.isEnabled());
        assertFalse(dsManager.listDataStores().contains(book));
        assertEquals(2, pagesIn(file));
    }

    @Test
    public void openChecksTheFileVersionThenReplacesTheCurrentBook() throws Exception {
        File book = savedBook("old.ezb");
        File text = folder.newFile("notes.ezb");
        Files.write(text.toPath(), "not a book".getBytes());
        File twelve = savedBook("twelve.ezb");
        Connection c = DriverManager.getConnection("jdbc:sqlite:" + twelve.getAbsolutePath());
        c.createStatement().execute("pragma user_version = 12");
        c.close();
        SQLiteDataStore first = newCurrentBook(PageSize._7x8_5);
        dialogs.answers.add(JOptionPane.NO_OPTION);
        open.openLocalDataStore(text);
        dialogs.answers.add(JOptionPane.NO_OPTION);
        open.openLocalDataStore(twelve);
        assertEquals(2, dialogs.messages.size());
        assertTrue(dialogs.messages.get(0).contains("does not appear"));
        assertTrue(dialogs.messages.get(1).contains("12"));
        assertSame(first, appModel.getCurrentDataStore());
        dialogs.answers.add(JOptionPane.NO_OPTION);
        dialogs.answers.add(book);
        perform(open);
        SQLiteDataStore current = (SQLiteDataStore) appModel.getCurrentDataStore();
        assertEquals(book, current.getFile());
        assertTrue(dsManager.listDataStores().contains(current) && !dsManager.listDataStores().contains(first));
    }

    @Test
    public void openRefusingAnExportLeavesNoClosedBookCurrent() throws Exception {
        File exported = savedBook("export.ezb");
        SQLiteDataStore ds = new SQLiteDataStore(exported, UUID.randomUUID());
        ds.export();
        ds.close();
        newCurrentBook(PageSize._7x8_5);
        dialogs.answers.add(JOptionPane.NO_OPTION);
        open.openLocalDataStore(exported);
        assertTrue(dialogs.messages.get(0).contains("Exported files"));
        assertNull(appModel.getCurrentDataStore());
        assertFalse(save.isEnabled());
    }

    @Test
    public void mergeCopiesPagesOfABookWithTheSamePageSize() throws Exception {
        File other = new File(folder.getRoot(), "other.ezb");
        File wide = new File(folder.getRoot(), "wide.ezb");
        for (File f : new File[] { other, wide }) {
            SQLiteDataStore ds = new SQLiteDataStore(f, UUID.randomUUID());
            PageSize size = f == other ? PageSize._7x8_5 : PageSize._5_5x8_5;
            YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
            props.setBodySize(size);
            ds.put(props);
            ds.put(new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), 1, size));
            ds.commit();
            ds.close();
        }
        SQLiteDataStore master = newCurrentBook(PageSize._7x8_5);
        assertTrue(merge.isEnabled());
        dialogs.answers.add(wide);
        perform(merge);
        assertTrue(dialogs.messages.get(0).contains("different page size"));
        assertEquals(1, master.count(Page.class));
        dialogs.answers.add(other);
        perform(merge);
        assertEquals(1, dialogs.messages.size());
        assertEquals(2, master.count(Page.class));
        assertEquals(1, pagesIn(other));
    }

    @Test
    public void exitOffersToSaveThenClosesAndExits() throws Exception {
        SQLiteDataStore temp = newCurrentBook(PageSize._7x8_5);
        File file = new File(folder.getRoot(), "kept.ezb");
        dialogs.answers.add(JOptionPane.YES_OPTION);
        dialogs.answers.add(file);
        final int[] status = { -1 };
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        try {
            perform(exit);
        } catch (java.lang.reflect.InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof SecurityException);
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
        assertEquals(1, pagesIn(file));
        assertFalse(temp.getFile().equals(file));
    }
}
