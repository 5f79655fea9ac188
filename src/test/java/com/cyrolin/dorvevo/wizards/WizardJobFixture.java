package com.cyrolin.dorvevo.wizards;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil2;
import com.cyrolin.dorvevo.util.FileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Wires the editor's models and services as DorveVoMain does, and drives a wizard's dialog by its
 * buttons from the test thread while the action waits in showModalDialog on the event thread.
 */
public abstract class WizardJobFixture {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Answers file choosers and questions in order and records messages. */
    public static class ScriptedDialogs extends DialogServices {
        public final LinkedList<Object> answers = new LinkedList<Object>();
        public final List<String> messages = new LinkedList<String>();
        ScriptedDialogs(Frame frame, DorveVoResources resources) { super(frame, resources); }
        @Override public int displayYesNoDialog(String question, String title) { return (Integer) answers.removeFirst(); }
        @Override public File displayFileOpenDialog(File dir, FileFilter filter) { return (File) answers.removeFirst(); }
        @Override public void displayErrorMessage(String message, String title) { messages.add(message); }
        @Override public void displayInformationMessageDialog(String message, String title) { messages.add(message); }
    }

    protected ScriptedDialogs dialogs;
    protected JFrame frame;
    protected DorveVoResources resources;
    protected ApplicationSettings appSettings;
    protected ApplicationModel appModel;
    protected DataStoreManager dsManager;
    protected AttachmentManager attManager;
    protected PageEditorModel editorModel;
    protected PageEditorServices editorServices;
    protected UndoModel undoModel;
    protected AsynchronousTaskServices atServices;
    protected BoxContainerManager bcm;

    @Before
    public void wireEditor() throws Exception {
        System.setProperty("dorvevo.user.directory", folder.newFolder("user").getPath());
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            ApplicationProperties appProperties = new ApplicationProperties();
            appSettings = new ApplicationSettings(appProperties);
            resources = new DorveVoResources();
            frame = new JFrame();
            dsManager = new DataStoreManager();
            dsManager.addSource(new JarDataStoreSource());
            attManager = new AttachmentManager(dsManager);
            appModel = new ApplicationModel();
            editorModel = new PageEditorModel();
            editorServices = new PageEditorServices(editorModel);
            dialogs = new ScriptedDialogs(frame, resources);
            PageDisplayController pdController = new PageDisplayController(appModel, editorModel, dialogs, attManager);
            undoModel = new UndoModel(appModel, editorModel, pdController);
            pdController.setUndoModel(undoModel);
            atServices = new AsynchronousTaskServices(dialogs);
            PageThumbnailPanel pagesPanel = new PageThumbnailPanel(appSettings, resources, editorModel, appModel, undoModel,
                    attManager, pdController, null, new SelectedPages(), dialogs);
            bcm = new BoxContainerManager(appModel, editorModel, attManager, pagesPanel);
            pdController.setThumbnailPanel(pagesPanel);
            pagesPanel.setBoxContainerManager(bcm);
        }});
    }

    /** A master book as the desktop setup wizard makes it, open as the current document. */
    protected SQLiteDataStore newCurrentBook(int pages) throws Exception {
        SQLiteDataStore ds = new SQLiteDataStore(FileUtil.getTemporaryFile(), appSettings.getSessionId());
        YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
        props.setBodySize(PageSize._8_5x11_0);
        props.setBookRole(BookRole.MASTER);
        props.setPortraitTypeface(attManager.getTypefaceWithName(null, "Lynn").getHandle());
        props.setPortraitTextSize(10f);
        ds.put(props);
        for (int number = 1; number <= pages; number++) {
            ds.put(new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), number, PageSize._8_5x11_0));
        }
        Tag tag = new Tag(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), "Default");
        ds.put(tag);
        for (PictureRole role : PictureRole.values()) {
            Category category = new Category(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), role.name());
            ds.put(category);
            ds.putRelation(tag, category);
        }
        dsManager.putDataStore(ds);
        appModel.setCurrentDataStore(ds);
        return ds;
    }

    /** People as an import leaves them: each with the default portrait, in grade, homeroom and role groups. */
    protected void addPeople(SQLiteDataStore ds, String[][] rows) {
        List<Person> people = new LinkedList<Person>();
        ResourceHandle portrait = attManager.getDefaultPortrait().getHandle();
        for (String[] row : rows) {
            people.add(new Person(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), row[0], row[1], null, row[2], row[3],
                    PersonRole.valueOf(row[4]), portrait));
        }
        new DatabaseUpdateUtil2(ds).addNewPeople(ds.list(PortraitGroup.class), people, new HashMap<ResourceHandle, Person>(), null);
    }

    /** Performs the action on the event thread without waiting: its wizard blocks there. */
    protected static void start(final Action action) {
        SwingUtilities.invokeLater(new Runnable() { public void run() { action.actionPerformed(null); } });
    }

    /** Waits for the showing dialog with this title. */
    protected static JDialog awaitDialog(String title) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog \"" + title + "\"");
    }

    protected static void awaitClosed(Window window) throws InterruptedException {
        for (int i = 0; i < 1200 && window.isShowing(); i++) {
            Thread.sleep(50);
        }
        if (window.isShowing()) throw new AssertionError("Still open: " + window);
    }

    /** Clicks the wizard button ("Next", "Back", "Finish", "Cancel") once it is shown and enabled. */
    protected static void press(JDialog dialog, String button) throws Exception {
        final AbstractButton b = find(dialog, AbstractButton.class, "Wizard." + button + "Button");
        for (int i = 0; i < 1200 && !(b.isShowing() && b.isEnabled()); i++) {
            Thread.sleep(50);
        }
        if (!(b.isShowing() && b.isEnabled())) throw new AssertionError(button + " is not available");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
    }

    /** The first component of the type (and name, if given) under the container, showing ones first. */
    protected static <T extends Component> T find(Container root, Class<T> type, String name) {
        List<T> all = findAll(root, type);
        for (T c : all) {
            if ((name == null || name.equals(c.getName())) && c.isShowing()) return c;
        }
        for (T c : all) {
            if (name == null || name.equals(c.getName())) return c;
        }
        throw new AssertionError("No " + type.getSimpleName() + " " + name);
    }

    protected static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new LinkedList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        return found;
    }

    /** Waits until a showing label of the dialog has this text: the panel it heads is on. */
    protected static void awaitLabel(JDialog dialog, String text) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            for (JLabel label : findAll(dialog.getContentPane(), JLabel.class)) {
                if (label.isShowing() && text.equals(label.getText())) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No label \"" + text + "\"");
    }

    protected static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
