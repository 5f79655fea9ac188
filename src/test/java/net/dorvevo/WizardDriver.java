package net.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.actions.SaveAction;
import com.cyrolin.dorvevo.actions.SaveAsAction;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.storage.remote.SimpleMessageRetryHandler;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.filechooser.FileFilter;

/**
 * Test support: the editor's collaborators as DorveVoMain wires them, a book server that refuses
 * every request, and a driver for a wizard shown by an action.
 */
public class WizardDriver {

    /** Answers file dialogs in order and records messages. */
    public static class Dialogs extends DialogServices {
        public final LinkedList<File> files = new LinkedList<File>();
        public final List<String> messages = new LinkedList<String>();
        Dialogs(DorveVoResources resources) { super(null, resources); }
        @Override public File displayFileSaveDialog(File dir, FileFilter filter, String ext, boolean confirm) { return files.removeFirst(); }
        @Override public void displayErrorMessage(String message, String title) { messages.add(message); }
        @Override public void displayInformationMessageDialog(String message, String title) { messages.add(message); }
    }

    public ApplicationProperties appProperties;
    public ApplicationSettings appSettings;
    public ApplicationModel appModel;
    public DataStoreManager dsManager;
    public AttachmentManager attManager;
    public DorveVoResources resources;
    public Dialogs dialogs;
    public PageEditorModel editorModel;
    public PageDisplayController pdController;
    public UndoModel undoModel;
    public SaveAction save;
    public BoxContainerManager boxes;
    public HttpMessengerSupplier messengers;

    /** Wires the collaborators; the settings read the book server address and user folder given. */
    public WizardDriver(final File userDirectory, final String serverAddress) throws Exception {
        onEdt(new Callable<Void>() { public Void call() {
            String folder = System.setProperty("dorvevo.user.directory", userDirectory.getPath());
            String server = System.setProperty("dorvevo.public.online.server.address", serverAddress);
            appProperties = new ApplicationProperties();
            restore("dorvevo.user.directory", folder);
            restore("dorvevo.public.online.server.address", server);
            appSettings = new ApplicationSettings(appProperties);
            resources = new DorveVoResources();
            dsManager = new DataStoreManager();
            dsManager.addSource(new JarDataStoreSource());
            attManager = new AttachmentManager(dsManager);
            appModel = new ApplicationModel();
            editorModel = new PageEditorModel();
            dialogs = new Dialogs(resources);
            pdController = new PageDisplayController(appModel, editorModel, dialogs, attManager);
            undoModel = new UndoModel(appModel, editorModel, pdController);
            pdController.setUndoModel(undoModel);
            AsynchronousTaskServices tasks = new AsynchronousTaskServices(dialogs);
            PageThumbnailPanel pages = new PageThumbnailPanel(appSettings, resources, editorModel, appModel, undoModel,
                    attManager, pdController, null, new SelectedPages(), dialogs);
            boxes = new BoxContainerManager(appModel, editorModel, attManager, pages);
            SaveAsAction saveAs = new SaveAsAction(resources, appModel, appSettings, tasks, dialogs, dsManager, editorModel, boxes, pages);
            save = new SaveAction(null, appModel, attManager, editorModel, undoModel, saveAs, tasks, boxes, dialogs);
            messengers = new HttpMessengerSupplier(new ProxyServices(appSettings), new SimpleMessageRetryHandler(),
                    new JSONMessageConverterService(new JSONConverterService()));
            return null;
        }});
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    /** A book server stand-in that answers every request with the given refusal. */
    public static HttpServer refusingServer(final Class<? extends Exception> refusal) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"operation\":\"exception_reply\",\"exception_class\":\"" + refusal.getName()
                    + "\",\"exception_message\":\"refused\",\"exception_stack_trace\":[]}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        return server;
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dorvevo";
    }

    public static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(call.call()); } catch (Exception e) { failure.set(e); }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** Starts the action later on the event thread (its wizard is modal) and returns the wizard once shown. */
    public static <W extends Wizard> W start(final javax.swing.Action action, Class<W> type) throws Exception {
        List<Window> before = java.util.Arrays.asList(Window.getWindows());
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, 0, "")));
        for (int i = 0; i < 400; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && !before.contains(window)) {
                    for (WindowListener listener : window.getWindowListeners()) {
                        if (type.isInstance(listener)) return type.cast(listener);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Picks the file in the file chooser a program shows. */
    public static void chooseFile(final File file) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    final JFileChooser chooser = (JFileChooser) choose(((JDialog) window).getContentPane(), JFileChooser.class);
                    if (chooser != null) {
                        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file chooser shown");
    }

    private static Component choose(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = choose((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the wizard shows the panel, e.g. after a background task. */
    public static void await(Wizard wizard, Object id) throws Exception {
        for (int i = 0; i < 1200 && !id.equals(current(wizard)); i++) Thread.sleep(50);
        assertEquals(id, current(wizard));
    }

    public static Object current(final Wizard wizard) throws Exception {
        return onEdt(() -> wizard.getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier());
    }

    /** Presses a wizard button (a Wizard.*_ACTION_COMMAND) through the controller. */
    public static void press(final Wizard wizard, final String command) throws Exception {
        onEdt(() -> { wizard.getController().actionPerformed(new ActionEvent(wizard, 0, command)); return null; });
    }

    public static void next(Wizard wizard) throws Exception {
        press(wizard, Wizard.NEXT_BUTTON_ACTION_COMMAND);
    }

    /** The component in the wizard dialog whose name ends with the given suffix. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Wizard wizard, String suffix) {
        T found = (T) find(wizard.getDialog().getContentPane(), suffix);
        assertNotNull(suffix, found);
        return found;
    }

    public static Component find(Container container, String suffix) {
        for (Component child : container.getComponents()) {
            if (child.getName() != null && child.getName().endsWith(suffix)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, suffix);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void type(final Wizard wizard, final String suffix, final String text) throws Exception {
        onEdt(() -> { ((JTextComponent) find(wizard, suffix)).setText(text); return null; });
    }

    /** Clicks the button of the current panel whose text starts with the given text. */
    public static void choose(final Wizard wizard, final String text) throws Exception {
        onEdt(() -> {
            AbstractButton button = choose((Container) wizard.getModel().getCurrentPanelDescriptor().getPanelComponent(), text);
            assertNotNull(text, button);
            button.doClick();
            return null;
        });
    }

    public static AbstractButton choose(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && ((AbstractButton) child).getText() != null
                    && ((AbstractButton) child).getText().startsWith(text)) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = choose((Container) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void click(final Wizard wizard, final String suffix) throws Exception {
        onEdt(() -> { ((AbstractButton) find(wizard, suffix)).doClick(); return null; });
    }
}
