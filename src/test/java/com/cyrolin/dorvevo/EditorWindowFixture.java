/*
 * Launches the editor in the test JVM, takes the newly shown frame, and reaches its models through
 * static handler fields and reflection over the objects that hold them. It also gathers every
 * Action from the menus and then the content-pane buttons. A daemon thread polls every 100 ms and
 * queues each new modal dialog onto the event thread. There it takes the head of answers only if
 * that answer fits the dialog. Call order is: construct; then newBook or makeBook with open; then
 * perform or start actions; then dispose, which closes the book and frame and stops the answerer.
 */
package com.cyrolin.dorvevo;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.PageEditorView;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the editor as DorveVoMain does and reaches its parts: actions through the menus and
 * toolbar, models through the objects that hold them. Modal dialogs are answered from a script
 * (a file for a file chooser; texts to type, then the button to press; or code given the dialog)
 * and their texts recorded; a dialog the next answer does not fit, such as a wizard, is left to the
 * test. Exceptions that reach the program's handler are recorded instead of ending the test run.
 */
public class EditorWindowFixture {

    public JFrame frame;
    public ApplicationSettings appSettings;
    public ApplicationModel appModel;
    public DataStoreManager dsManager;
    public AttachmentManager attManager;
    public PageEditorModel editorModel;
    public UndoModel undoModel;
    public PageDisplayController pdController;
    public PageEditorView view;
    /**
     * Actions in the order found, menu items before toolbar and content buttons; action(...)
     * returns the first match, so a menu item's action wins over a button's.
     */
    public final List<Action> actions = new LinkedList<Action>();
    /**
     * The first button or item found for each action; perform and start use it as the event
     * source, so the action sees a real component rather than null.
     */
    private final java.util.Map<Action, AbstractButton> sources = new java.util.HashMap<Action, AbstractButton>();
    public final List<String> dialogTexts = new LinkedList<String>();
    /**
     * Tests append here; answer only peeks at the head and removes it once it fits the dialog, so
     * an answer waits for the dialog it was meant for.
     */
    public final LinkedList<Object> answers = new LinkedList<Object>();
    public final List<Throwable> uncaught = new LinkedList<Throwable>();
    /**
     * Volatile so the answerer thread sees the false that dispose writes.
     */
    private volatile boolean answering = true;
    /**
     * Dialogs already queued for answering; both the answerer thread and the event thread change
     * it, hence the synchronized set.
     */
    private final java.util.Set<Window> handled = java.util.Collections.synchronizedSet(new java.util.HashSet<Window>());

    /** A book as the desktop wizard makes it: properties, pages, a cover, the default groups. */
    public static File makeBook(File file, int pages) throws Exception {
        // The store gets a random id here, whereas newBook uses the session id.
        SQLiteDataStore ds = fill(new SQLiteDataStore(file, UUID.randomUUID()), pages);
        ds.put(new Cover(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), PageSize._8_5x11_0, CoverTemplate.SOFT_SADDLE));
        // Commit before close so the file holds the properties, pages, cover and groups when the
        // editor opens it.
        ds.commit();
        ds.close();
        return file;
    }

    private static SQLiteDataStore fill(SQLiteDataStore ds, int pages) {
        // Puts properties, then pages numbered 1..pages (pages=4 gives pages 1, 2, 3, 4), then one
        // "Default" tag related to a category per PictureRole plus "Template"; with pages=0 there
        // are no pages.
        YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
        props.setBodySize(PageSize._8_5x11_0);
        props.setExpectedPageCount(pages);
        props.setCoverPlan(CoverPlan.DORVEVO_CUSTOM);
        ds.put(props);
        for (int number = 1; number <= pages; number++) {
            ds.put(new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), number, PageSize._8_5x11_0));
        }
        Tag tag = new Tag(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), "Default");
        ds.put(tag);
        List<String> categories = new LinkedList<String>();
        for (PictureRole role : PictureRole.values()) categories.add(role.name());
        categories.add("Template");
        for (String name : categories) {
            Category category = new Category(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), name);
            ds.put(category);
            ds.putRelation(tag, category);
        }
        return ds;
    }

    /** A master book never saved, without a cover, its portrait text in "Lynn"; open makes it current. */
    public SQLiteDataStore newBook(int pages) throws Exception {
        // Needs appSettings and attManager, so it only works after the constructor has run;
        // nothing is committed.
        SQLiteDataStore ds = fill(new SQLiteDataStore(FileUtil.getTemporaryFile(), appSettings.getSessionId()), pages);
        // The only properties record is the one fill put.
        YearbookProperties props = ds.list(YearbookProperties.class).get(0);
        props.setBookRole(BookRole.MASTER);
        props.setPortraitTypeface(attManager.getTypefaceWithName(null, "Lynn").getHandle());
        props.setPortraitTextSize(10f);
        ds.update(props);
        return ds;
    }

    /** Registers the book and makes it current, as File > New does with the book its wizard made. */
    public <T extends DataStore> T open(final T ds) throws Exception {
        // Registering and making current run as one event-thread task, so anything reacting to the
        // current book already finds it registered.
        onEdt(() -> { dsManager.putDataStore(ds); appModel.setCurrentDataStore(ds); });
        return ds;
    }

    /** People as an import leaves them: each with the default portrait, in grade, homeroom and role groups. */
    public void addPeople(SQLiteDataStore ds, String[][] rows) {
        List<Person> people = new LinkedList<Person>();
        for (String[] row : rows) {
            // Row layout: indices 0 to 3 go to the constructor with null between 1 and 2, and
            // index 4 is a PersonRole name; a short row or an unknown role name throws.
            people.add(new Person(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), row[0], row[1], null, row[2], row[3],
                    PersonRole.valueOf(row[4]), attManager.getDefaultPortrait().getHandle()));
        }
        // Passes every portrait group of the book and an empty map.
        new DatabaseUpdateUtil(ds).addNewPeople(ds.list(PortraitGroup.class), people, new java.util.HashMap<ResourceHandle, Person>(), null);
    }

    /** Starts the editor with the given system properties ("name=value") and book (may be null). */
    public EditorWindowFixture(File userDirectory, File book, String... properties) throws Exception {
        // Set before launch and never cleared, unlike the properties below.
        System.setProperty("dorvevo.user.directory", userDirectory.getPath());
        for (String property : properties) {
            // Splits at "=": "production-version=true" sets production-version to "true"; a text
            // without "=" throws, and "a=b=c" sets only "b".
            System.setProperty(property.split("=")[0], property.split("=")[1]);
        }
        // Windows before launch, so the editor frame is told apart from frames an earlier test
        // left.
        List<Window> before = java.util.Arrays.asList(Window.getWindows());
        try {
            new DorveVoMain().launch(book, false, null);
        } finally {
            for (String property : properties) {
                // Cleared after launch returns, so only what launch read from them takes effect.
                System.clearProperty(property.split("=")[0]);
            }
        }
        // Set after launch and for every thread; dispose resets it to null.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) { uncaught.add(e); e.printStackTrace(); }
        });
        for (Frame f : Frame.getFrames()) {
            // The last new showing frame is kept; one that is not a JFrame makes the cast throw.
            if (f.isShowing() && !before.contains(f)) frame = (JFrame) f;
        }
        appSettings = ApplicationExceptionHandler.APPLICATION_SETTINGS;
        appModel = ApplicationExceptionHandler.APPLICATION_MODEL;
        dsManager = ApplicationExceptionHandler.DATA_STORE_MANAGER;
        view = find(frame, PageEditorView.class, null);
        // field returns the first field whose type fits, searching the view's class and then its
        // superclasses.
        editorModel = field(view, PageEditorModel.class);
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) collect(frame.getJMenuBar().getMenu(i));
        for (AbstractButton b : findAll(frame.getContentPane(), AbstractButton.class)) {
            if (b.getAction() != null && !actions.contains(b.getAction())) actions.add(b.getAction());
            if (b.getAction() != null && !sources.containsKey(b.getAction())) sources.put(b.getAction(), b);
        }
        // Order matters: attManager is reached through pdController, which is reached through the
        // FirstPageAction instance.
        undoModel = field(action(com.cyrolin.dorvevo.actions.UndoAction.class), UndoModel.class);
        pdController = field(action(com.cyrolin.dorvevo.actions.FirstPageAction.class), PageDisplayController.class);
        attManager = field(pdController, AttachmentManager.class);
        Thread answerer = new Thread() {
            public void run() {
                // An interrupt ends the loop; any other throwable is recorded and polling goes on.
                while (answering) {
                    try { answerDialogs(); sleep(100); } catch (InterruptedException e) { return; } catch (Throwable t) { uncaught.add(t); t.printStackTrace(); }
                }
            }
        };
        // Daemon, so a fixture left undisposed does not keep the JVM alive.
        answerer.setDaemon(true);
        answerer.start();
    }

    /**
     * Recurses through submenus; only leaf items with an action are kept, and a repeated action
     * keeps its first item as source.
     */
    private void collect(JMenuItem item) {
        if (item instanceof JMenu) {
            for (Component c : ((JMenu) item).getMenuComponents()) {
                if (c instanceof JMenuItem) collect((JMenuItem) c);
            }
        } else if (item.getAction() != null && !actions.contains(item.getAction())) {
            actions.add(item.getAction());
            sources.put(item.getAction(), item);
        }
    }

    /** Answers each showing modal dialog later on the event thread, so a dialog the answer opens is answered in turn. */
    private void answerDialogs() {
        // Forgets windows that no longer exist so the set does not grow across dialogs.
        handled.retainAll(java.util.Arrays.asList(Window.getWindows()));
        for (final Window w : Window.getWindows()) {
            // A hidden dialog leaves the set, so if it is shown again it is answered again.
            if (!w.isShowing()) handled.remove(w);
            // add returns false for a dialog already queued, so each showing dialog is queued
            // once; progress dialogs are never touched.
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal() && !(w instanceof com.cyrolin.dorvevo.dialog.TaskProgressDialog)
                    && handled.add(w)) {
                // Answered on the event thread, which keeps running inside the modal dialog's
                // loop; a dialog left alone leaves the set so the next poll retries it once the
                // test adds a fitting answer.
                SwingUtilities.invokeLater(new Runnable() { public void run() { if (!answer((Dialog) w)) handled.remove(w); } });
            }
        }
    }

    /**
     * Gives the dialog the next answer if it fits: a File to a file chooser, String[] (texts to type, then the
     * button) to a dialog with that button, a Consumer to any; with nothing scripted an option pane gets its first
     * button. Returns false for a dialog left alone.
     */
    @SuppressWarnings("unchecked")
    private boolean answer(Dialog w) {
        // Peek, not poll: an answer that does not fit stays for a later dialog.
        Object next = answers.peekFirst();
        // Any other answer becomes {null}, and a null label picks the first enabled button with
        // non-empty text.
        String[] answer = next instanceof String[] ? (String[]) next : new String[] { null };
        // The last element is the button text and earlier ones are field texts: {"Ann", "OK"}
        // types "Ann" into the first text field, then clicks OK.
        String label = answer[answer.length - 1];
        AbstractButton button = null;
        for (AbstractButton b : findAll(w, AbstractButton.class)) {
            // The first button matching in component order is kept.
            if (button == null && b.getText() != null && (label == null ? b.isEnabled() && !b.getText().isEmpty() : label.equals(b.getText()))) button = b;
        }
        JFileChooser chooser = find(w, JFileChooser.class, null);
        // Fit rules: a File needs a file chooser, a String[] needs its button, and no answer needs
        // an option pane; any other object, such as a Consumer, fits every dialog.
        if (next instanceof File ? chooser == null : next instanceof String[] ? button == null : next == null && find(w, JOptionPane.class, null) == null) {
            return false;
        }
        if (next != null) answers.removeFirst();
        if (next instanceof File) {
            chooser.setSelectedFile((File) next);
            // A chooser is approved without a dialogTexts entry.
            chooser.approveSelection();
            return true;
        }
        // Recorded as the title, then " | " with each label, non-field text and option message,
        // then " [text]" for each button, all on one line.
        StringBuilder text = new StringBuilder(w.getTitle());
        for (JLabel l : findAll(w, JLabel.class)) text.append(" | ").append(l.getText());
        // JTextFields are left out since they hold what gets typed.
        for (JTextComponent t : findAll(w, JTextComponent.class)) if (!(t instanceof JTextField)) text.append(" | ").append(t.getText());
        for (JOptionPane p : findAll(w, JOptionPane.class)) text.append(" | ").append(p.getMessage());
        for (AbstractButton b : findAll(w, AbstractButton.class)) text.append(" [").append(b.getText()).append("]");
        dialogTexts.add(text.toString().replace('\n', ' '));
        if (next instanceof java.util.function.Consumer) {
            ((java.util.function.Consumer<Window>) next).accept(w);
            return true;
        }
        List<JTextField> fields = findAll(w, JTextField.class);
        // Fields are filled in component order; surplus texts or fields are ignored.
        for (int i = 0; i + 1 < answer.length && i < fields.size(); i++) fields.get(i).setText(answer[i]);
        // With no button found, hiding the dialog ends its modal wait.
        if (button != null) button.doClick(); else w.setVisible(false);
        return true;
    }

    /** Drops a side-panel tile on the page view at view point (x, y), where the pointer is put. */
    public boolean drop(final com.cyrolin.dorvevo.thumbnail.ThumbnailTile tile, int x, int y) throws Exception {
        java.awt.Point screen = view.getLocationOnScreen();
        // The import below carries no drop point, so the pointer is placed on the view point in
        // screen coordinates first.
        new java.awt.Robot().mouseMove(screen.x + x, screen.y + y);
        final boolean[] done = new boolean[1];
        onEdt(new Runnable() { public void run() {
            // A private clipboard, so the system clipboard is left untouched.
            java.awt.datatransfer.Clipboard clip = new java.awt.datatransfer.Clipboard("drag");
            view.getTransferHandler().exportToClipboard(tile, clip, javax.swing.TransferHandler.COPY);
            // The result leaves the inner class through a one-element array.
            done[0] = view.getTransferHandler().importData(view, clip.getContents(null));
        }});
        return done[0];
    }

    /** Presses the side-panel tab at this index (0 Cover and Pages ... 7 Templates). */
    public void showTab(int index) throws Exception {
        // Tabs are the labelled icons inside ToolPanelContainer in component order; an index past
        // the last throws.
        final List<JLabel> tabs = new LinkedList<JLabel>();
        for (JLabel l : findAll(find(frame.getContentPane(), com.cyrolin.dorvevo.ui.ToolPanelContainer.class, null), JLabel.class)) {
            if (l.getIcon() != null) tabs.add(l);
        }
        final JLabel tab = tabs.get(index);
        onEdt(new Runnable() { public void run() {
            // The press goes to the tab's parent at 5 pixels inside the tab, in the parent's
            // coordinates.
            tab.getParent().dispatchEvent(new java.awt.event.MouseEvent(tab.getParent(), java.awt.event.MouseEvent.MOUSE_PRESSED,
                    0, 0, tab.getX() + 5, tab.getY() + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
        }});
    }

    public void dispose() throws Exception {
        // The answerer stops after its current pass.
        answering = false;
        onEdt(() -> {
            DataStore book = appModel.getCurrentDataStore();
            appModel.setCurrentDataStore(null); // the editor lets go of the book before it closes
            if (book != null) book.close();
            frame.dispose();
        });
        // Reset only after the event-thread work, so exceptions during closing are still recorded.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Waits (up to 10 s) until the condition holds, letting background work finish. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 100 polls of 100 ms; on timeout it returns quietly, so the caller must assert the
        // condition itself.
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        // One empty event-thread pass lets events that background work queued run before
        // returning.
        onEdt(new Runnable() { public void run() { } });
    }

    /**
     * Returns the first collected action of the type, menu items first.
     */
    @SuppressWarnings("unchecked")
    public <T extends Action> T action(Class<T> type) {
        for (Action a : actions) if (type.isInstance(a)) return (T) a;
        throw new AssertionError("no " + type.getSimpleName());
    }

    public Action action(String name) {
        // Matched on the action's NAME value, the text its menu item shows.
        for (Action a : actions) if (name.equals(a.getValue(Action.NAME))) return a;
        throw new AssertionError("no action " + name);
    }

    /** Performs the action on the event thread from its toolbar button or menu item, as a click does. */
    public void perform(final Action action) throws Exception {
        // Blocks until the action and the events it queued have run; an action that shows a modal
        // dialog returns only when that dialog closes, so it needs a scripted answer, or start
        // should be used instead.
        onEdt(() -> action.actionPerformed(new ActionEvent(sources.get(action), ActionEvent.ACTION_PERFORMED, null)));
    }

    /** Performs the action later and returns at once: a wizard or dialog it shows waits on the event thread. */
    public void start(final Action action) {
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(sources.get(action), ActionEvent.ACTION_PERFORMED, null)));
    }

    /** Performs the action later and returns the wizard of this type that it shows. */
    public <W extends Wizard> W start(Action action, Class<W> type) throws Exception {
        // Windows before the action, so a wizard already showing is not returned.
        List<Window> before = java.util.Arrays.asList(Window.getWindows());
        start(action);
        for (int i = 0; i < 400; i++) {
            for (Window window : Window.getWindows()) {
                for (WindowListener l : window.getWindowListeners()) {
                    // A wizard is found as a window listener of a new showing window; polls 400
                    // times at 50 ms, so about 20 s.
                    if (window.isShowing() && !before.contains(window) && type.isInstance(l)) return type.cast(l);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits until the wizard shows the panel, e.g. after a background task. */
    public static void await(Wizard wizard, Object id) throws Exception {
        // Up to 60 s, then the assert reports the expected and current panel.
        for (int i = 0; i < 1200 && !id.equals(current(wizard)); i++) Thread.sleep(50);
        org.junit.Assert.assertEquals(id, current(wizard));
    }

    public static Object current(Wizard wizard) {
        return wizard.getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier();
    }

    /** Presses a wizard button (a Wizard.*_ACTION_COMMAND) through the controller. */
    public static void press(final Wizard wizard, final String command) throws Exception {
        // Goes through the controller, so the button's enabled state is not checked.
        onEdt(() -> wizard.getController().actionPerformed(new ActionEvent(wizard, 0, command)));
    }

    public static void next(Wizard wizard) throws Exception {
        press(wizard, Wizard.NEXT_BUTTON_ACTION_COMMAND);
    }

    /** Clicks the wizard button ("Next", "Back", "Finish", "Cancel") of a dialog of com.cyrolin.dorvevo.wizards. */
    public static void press(JDialog dialog, String button) throws Exception {
        // "Next" becomes "Wizard.NextButton", which click matches by name ending.
        click(dialog, "Wizard." + button + "Button");
    }

    /** Clicks the showing button whose text starts with, name ends with or action command is the label, once enabled. */
    public static void click(Container root, String label) throws Exception {
        for (int i = 0; i < 1200; i++) {
            for (final AbstractButton b : findAll(root, AbstractButton.class)) {
                // A button matches if it is showing and enabled and its text, name or action
                // command fits; the first match in component order is clicked, retrying for up to
                // 60 s.
                if (b.isShowing() && b.isEnabled() && (b.getText() != null && b.getText().startsWith(label)
                        || b.getName() != null && b.getName().endsWith(label) || label.equals(b.getActionCommand()))) {
                    onEdt(() -> b.doClick());
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No button " + label);
    }

    public static void click(Wizard wizard, String label) throws Exception {
        click(wizard.getDialog(), label);
    }

    /** Types the text into the text component whose name ends with this. */
    public static void type(Container root, String name, final String text) throws Exception {
        // With no match, find returns null and setting the text fails on the event thread, so
        // onEdt throws.
        final JTextComponent field = find(root, JTextComponent.class, name);
        onEdt(() -> field.setText(text));
    }

    public static void type(Wizard wizard, String name, String text) throws Exception {
        type(wizard.getDialog(), name, text);
    }

    /** Waits for the showing dialog with this title. */
    public static JDialog awaitDialog(String title) throws InterruptedException {
        // Polls up to 30 s; matches only JDialogs whose title is equal to the given one.
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) return (JDialog) window;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog \"" + title + "\"");
    }

    public static void awaitClosed(Window window) throws InterruptedException {
        // Up to 60 s.
        for (int i = 0; i < 1200 && window.isShowing(); i++) Thread.sleep(50);
        if (window.isShowing()) throw new AssertionError("Still open: " + window);
    }

    /** Waits until a showing label of the dialog has this text: the panel it heads is on. */
    public static void awaitLabel(JDialog dialog, String text) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            // Only labels in the content pane are checked; polls up to 60 s.
            for (JLabel label : findAll(dialog.getContentPane(), JLabel.class)) {
                if (label.isShowing() && text.equals(label.getText())) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No label \"" + text + "\"");
    }

    public static void onEdt(Runnable r) throws Exception {
        // invokeAndWait throws if called on the event thread itself, so these helpers are for the
        // test thread.
        SwingUtilities.invokeAndWait(r);
        // A second pass runs, after r, whatever r posted with invokeLater, since the queue is
        // first in, first out.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<T> type) throws Exception {
        // Walks up from the owner's class; within a class the first fitting field
        // getDeclaredFields yields is taken, and Java does not fix that order.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) { f.setAccessible(true); return (T) f.get(owner); }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    /** The first component of the type (and name ending, if given) under the root, showing ones first; null if none. */
    public static <T extends Component> T find(Container root, Class<T> type, String name) {
        T found = null;
        for (T c : findAll(root, type)) {
            // A later showing component replaces an earlier hidden one; otherwise the first match
            // stays: hidden A then showing B gives B.
            if ((name == null || c.getName() != null && c.getName().endsWith(name)) && (found == null || c.isShowing() && !found.isShowing())) {
                found = c;
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new LinkedList<T>();
        // Depth first, each parent before its children.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add((T) c);
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        if (root instanceof JMenu) {
            // A menu's items are not its child components, so they are read here, one level only;
            // items of submenus come only through callers that recurse.
            for (Component c : ((JMenu) root).getMenuComponents()) if (type.isInstance(c)) found.add((T) c);
        }
        return found;
    }
}
