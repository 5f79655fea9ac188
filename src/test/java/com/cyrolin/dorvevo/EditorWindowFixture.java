package com.cyrolin.dorvevo;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.PageEditorView;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.Action;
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
 * (text to type, then the button to press) and their texts recorded; exceptions that reach the
 * program's handler are recorded instead of ending the test run.
 */
public class EditorWindowFixture {

    public JFrame frame;
    public ApplicationModel appModel;
    public PageEditorModel editorModel;
    public UndoModel undoModel;
    public PageDisplayController pdController;
    public PageEditorView view;
    public final List<Action> actions = new LinkedList<Action>();
    private final java.util.Map<Action, AbstractButton> sources = new java.util.HashMap<Action, AbstractButton>();
    public final List<String> dialogTexts = new LinkedList<String>();
    public final LinkedList<Object> answers = new LinkedList<Object>();
    public final List<Throwable> uncaught = new LinkedList<Throwable>();
    private volatile boolean answering = true;
    private final java.util.Set<Window> handled = java.util.Collections.synchronizedSet(new java.util.HashSet<Window>());

    /** A book as the desktop wizard makes it: properties, pages, a cover, the default groups. */
    public static File makeBook(File file, int pages) throws Exception {
        SQLiteDataStore ds = new SQLiteDataStore(file, UUID.randomUUID());
        YearbookProperties props = new YearbookProperties(new ResourceHandle(ds.getHandle(), UUID.randomUUID()));
        props.setBodySize(PageSize._8_5x11_0);
        props.setExpectedPageCount(pages);
        props.setCoverPlan(CoverPlan.DORVEVO_CUSTOM);
        ds.put(props);
        for (int number = 1; number <= pages; number++) {
            ds.put(new Page(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), number, PageSize._8_5x11_0));
        }
        ds.put(new Cover(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), PageSize._8_5x11_0, CoverTemplate.SOFT_SADDLE));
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
        ds.commit();
        ds.close();
        return file;
    }

    /** Starts the editor with the given system properties ("name=value") and book (may be null). */
    public EditorWindowFixture(File userDirectory, File book, String... properties) throws Exception {
        System.setProperty("dorvevo.user.directory", userDirectory.getPath());
        for (String property : properties) {
            System.setProperty(property.split("=")[0], property.split("=")[1]);
        }
        List<Window> before = java.util.Arrays.asList(Window.getWindows());
        try {
            new DorveVoMain().launch(book, false, null);
        } finally {
            for (String property : properties) {
                System.clearProperty(property.split("=")[0]);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) { uncaught.add(e); e.printStackTrace(); }
        });
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && !before.contains(f)) frame = (JFrame) f;
        }
        appModel = ApplicationExceptionHandler.APPLICATION_MODEL;
        view = find(frame, PageEditorView.class);
        editorModel = field(view, PageEditorModel.class);
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) collect(frame.getJMenuBar().getMenu(i));
        for (AbstractButton b : findAll(frame.getContentPane(), AbstractButton.class)) {
            if (b.getAction() != null && !actions.contains(b.getAction())) actions.add(b.getAction());
            if (b.getAction() != null && !sources.containsKey(b.getAction())) sources.put(b.getAction(), b);
        }
        undoModel = field(action(com.cyrolin.dorvevo.actions.UndoAction.class), UndoModel.class);
        pdController = field(action(com.cyrolin.dorvevo.actions.FirstPageAction.class), PageDisplayController.class);
        Thread answerer = new Thread() {
            public void run() {
                while (answering) {
                    try { answerDialogs(); sleep(100); } catch (InterruptedException e) { return; } catch (Throwable t) { uncaught.add(t); t.printStackTrace(); }
                }
            }
        };
        answerer.setDaemon(true);
        answerer.start();
    }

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

    /** Answers each showing modal dialog (String[]: texts to type then the button; or a Consumer of the dialog) with the next scripted answer, or presses its first button. */
    @SuppressWarnings("unchecked")
    private void answerDialogs() {
        handled.retainAll(java.util.Arrays.asList(Window.getWindows()));
        for (final Window w : Window.getWindows()) {
            if (!w.isShowing()) handled.remove(w);
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal() && !handled.contains(w)
                    && !(w instanceof com.cyrolin.dorvevo.dialog.TaskProgressDialog)) {
                handled.add(w);
                // Answered later on the event thread, so a dialog the answer opens is answered in turn.
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    StringBuilder text = new StringBuilder(((Dialog) w).getTitle());
                    for (JLabel l : findAll(w, JLabel.class)) text.append(" | ").append(l.getText());
                    for (JTextComponent t : findAll(w, JTextComponent.class)) if (!(t instanceof JTextField)) text.append(" | ").append(t.getText());
                    for (JOptionPane p : findAll(w, JOptionPane.class)) text.append(" | ").append(p.getMessage());
                    for (AbstractButton b : findAll(w, AbstractButton.class)) text.append(" [").append(b.getText()).append("]");
                    dialogTexts.add(text.toString().replace('\n', ' '));
                    Object next = answers.isEmpty() ? new String[] { null } : answers.removeFirst();
                    if (next instanceof java.util.function.Consumer) { ((java.util.function.Consumer<Window>) next).accept(w); return; }
                    String[] answer = (String[]) next;
                    List<JTextField> fields = findAll(w, JTextField.class);
                    for (int i = 0; i + 1 < answer.length && i < fields.size(); i++) fields.get(i).setText(answer[i]);
                    for (AbstractButton b : findAll(w, AbstractButton.class)) {
                        if (answer[answer.length - 1] == null ? b.isEnabled() && b.getText() != null && !b.getText().isEmpty()
                                : answer[answer.length - 1].equals(b.getText())) { b.doClick(); return; }
                    }
                    w.setVisible(false);
                }});
            }
        }
    }

    /** Drops a side-panel tile on the page view at view point (x, y), where the pointer is put. */
    public boolean drop(final com.cyrolin.dorvevo.thumbnail.ThumbnailTile tile, int x, int y) throws Exception {
        java.awt.Point screen = view.getLocationOnScreen();
        new java.awt.Robot().mouseMove(screen.x + x, screen.y + y);
        final boolean[] done = new boolean[1];
        onEdt(new Runnable() { public void run() {
            java.awt.datatransfer.Clipboard clip = new java.awt.datatransfer.Clipboard("drag");
            view.getTransferHandler().exportToClipboard(tile, clip, javax.swing.TransferHandler.COPY);
            done[0] = view.getTransferHandler().importData(view, clip.getContents(null));
        }});
        return done[0];
    }

    /** Presses the side-panel tab at this index (0 Cover and Pages ... 7 Templates). */
    public void showTab(int index) throws Exception {
        final List<JLabel> tabs = new LinkedList<JLabel>();
        for (JLabel l : findAll(find(frame.getContentPane(), com.cyrolin.dorvevo.ui.ToolPanelContainer.class), JLabel.class)) {
            if (l.getIcon() != null) tabs.add(l);
        }
        final JLabel tab = tabs.get(index);
        onEdt(new Runnable() { public void run() {
            tab.getParent().dispatchEvent(new java.awt.event.MouseEvent(tab.getParent(), java.awt.event.MouseEvent.MOUSE_PRESSED,
                    0, 0, tab.getX() + 5, tab.getY() + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
        }});
    }

    public void dispose() throws Exception {
        answering = false;
        onEdt(new Runnable() { public void run() {
            if (appModel.getCurrentDataStore() != null) appModel.getCurrentDataStore().close();
            frame.dispose();
        }});
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Waits (up to 10 s) until the condition holds, letting background work finish. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        onEdt(new Runnable() { public void run() { } });
    }

    @SuppressWarnings("unchecked")
    public <T extends Action> T action(Class<T> type) {
        for (Action a : actions) if (type.isInstance(a)) return (T) a;
        throw new AssertionError("no " + type.getSimpleName());
    }

    public Action action(String name) {
        for (Action a : actions) if (name.equals(a.getValue(Action.NAME))) return a;
        throw new AssertionError("no action " + name);
    }

    /** Performs the action on the event thread from its toolbar button or menu item, as a click does. */
    public void perform(final Action action) throws Exception {
        onEdt(new Runnable() { public void run() {
            action.actionPerformed(new java.awt.event.ActionEvent(sources.get(action), java.awt.event.ActionEvent.ACTION_PERFORMED, null));
        }});
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<T> type) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) { f.setAccessible(true); return (T) f.get(owner); }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    public static <T> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new LinkedList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add((T) c);
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        if (root instanceof JMenu) {
            for (Component c : ((JMenu) root).getMenuComponents()) if (type.isInstance(c)) found.add((T) c);
        }
        return found;
    }
}
