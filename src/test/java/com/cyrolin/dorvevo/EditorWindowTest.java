/*
 * Starts the editor once per form chosen by system properties and checks its panels and the menu
 * path of every item. It opens a book given at launch, and fires the Debug exception items to see
 * each reach the recording handler. Each fixture gets a new user folder and is disposed in
 * finally, so one form's window is closed before the next starts.
 */
package com.cyrolin.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DorveVoStatusBar;
import com.cyrolin.dorvevo.ui.ToolPanelContainer;
import com.cyrolin.dorvevo.ui.rulers.Ruler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window in each of its forms, and a book named on the command line. */
public class EditorWindowTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Menu path of every item; fails on an item joined to no action. */
    private static List<String> items(JMenuBar bar) {
        List<String> paths = new LinkedList<String>();
        // Each path starts with the top menu's text, as in "File>Save As".
        for (int i = 0; i < bar.getMenuCount(); i++) items(bar.getMenu(i), bar.getMenu(i).getText(), paths);
        return paths;
    }

    private static void items(JMenu menu, String path, List<String> paths) {
        // findAll on a JMenu yields only its own items; submenus are recursed here, giving paths
        // such as "File>Open>Open Online Book".
        for (JMenuItem item : EditorWindowFixture.findAll(menu, JMenuItem.class)) {
            if (item instanceof JMenu) {
                items((JMenu) item, path + ">" + item.getText(), paths);
            } else {
                // The failure message is the item's path.
                assertNotNull(path + ">" + item.getText(), item.getAction());
                paths.add(path + ">" + item.getText());
            }
        }
    }

    /**
     * Checks the toolbar, tool panel, two rulers, status bar and view, and that launch raised
     * nothing, before reading the menus.
     */
    private List<String> menusOf(String... properties) throws Exception {
        EditorWindowFixture w = new EditorWindowFixture(folder.newFolder(), null, properties);
        try {
            assertNotNull(EditorWindowFixture.find(w.frame.getContentPane(), JToolBar.class, null));
            assertNotNull(EditorWindowFixture.find(w.frame.getContentPane(), ToolPanelContainer.class, null));
            assertEquals(2, EditorWindowFixture.findAll(w.frame.getContentPane(), Ruler.class).size());
            assertNotNull(EditorWindowFixture.find(w.frame.getContentPane(), DorveVoStatusBar.class, null));
            assertNotNull(w.view);
            assertTrue(w.uncaught.isEmpty());
            return items(w.frame.getJMenuBar());
        } finally {
            w.dispose();
        }
    }

    @Test(timeout = 120000)
    public void eachFormBuildsItsMenusWithEveryItemJoinedToAnAction() throws Exception {
        // No properties gives the desktop form.
        List<String> desktop = menusOf();
        assertTrue(desktop.containsAll(java.util.Arrays.asList("File>New", "File>Save As", "File>Merge...",
                "Edit>Editor Modes>Crop Mode", "View>View Modes>Two Page View", "Images>Create Artwork Group>Create Templates Group")));
        assertFalse(desktop.contains("File>Configure Proxy Server") || desktop.contains("Production>Recalculate Picture Usage"));

        List<String> online = menusOf("enable-online-features=true");
        assertTrue(online.containsAll(java.util.Arrays.asList("File>Activate", "File>Configure Proxy Server")));
        assertFalse(online.contains("File>Save As") || online.contains("File>Merge..."));

        // The production form needs both properties.
        List<String> production = menusOf("enable-online-features=true", "production-version=true");
        assertTrue(production.containsAll(java.util.Arrays.asList("File>New Desktop Book", "File>Open>Open Online Book",
                "File>Save>Save As Desktop Book", "File>Templates>Save Page As Template", "Production>Recalculate Picture Usage")));

        List<String> debugging = menusOf("dorvevo.debugging=true");
        assertTrue(debugging.size() > desktop.size());
        // The Debug menu comes last when debugging is on.
        assertTrue(debugging.get(debugging.size() - 1).startsWith("Debug>RuntimeException>"));
    }

    @Test(timeout = 60000)
    public void bookNamedOnTheCommandLineOpensAtStart() throws Exception {
        // A four-page book with a cover, written and closed before launch.
        File book = EditorWindowFixture.makeBook(new File(folder.getRoot(), "school.ezb"), 4);
        EditorWindowFixture w = new EditorWindowFixture(folder.newFolder(), book);
        try {
            assertEquals(book, ((SQLiteDataStore) w.appModel.getCurrentDataStore()).getFile());
            assertTrue(ApplicationExceptionHandler.DATA_STORE_MANAGER.listDataStores().contains(w.appModel.getCurrentDataStore()));
            assertTrue(w.editorModel.getFocusedPage() instanceof Cover);
            assertTrue(w.action("Insert Page").isEnabled());
            // An empty dialogTexts means no dialog was answered with a recorded text during
            // start-up.
            assertTrue(w.uncaught.isEmpty() && w.dialogTexts.isEmpty());
        } finally {
            w.dispose();
        }
    }

    /** Uncaught exceptions thrown by the Debug items (another test's threads may add others). */
    private static long testing(EditorWindowFixture w) {
        // Copies the list before streaming, since other threads may add to it meanwhile; only
        // exceptions with the message "Testing" count.
        return new LinkedList<Throwable>(w.uncaught).stream().filter(t -> "Testing".equals(t.getMessage())).count();
    }

    @Test(timeout = 60000)
    public void debugItemsReachTheProgramsExceptionHandler() throws Exception {
        final EditorWindowFixture w = new EditorWindowFixture(folder.newFolder(), null, "dorvevo.debugging=true");
        try {
            // As a click on each Debug>RuntimeException item; MODAL_DIALOG throws only from its own dialog.
            final List<String> items = java.util.Arrays.asList("THREAD", "EVENT_DISPATCH_THREAD", "ASYNCH_EXEC",
                    "ASYNCH_EXEC_QUIETLY", "ASYNCH_BLOCKING", "ASYNCH_WAIT", "ASYNCH_WAIT_QUIETLY");
            // Each item runs later on the event thread, and waitFor holds until its exception is
            // counted: after THREAD the count must pass 0, after EVENT_DISPATCH_THREAD pass 1.
            for (final String item : items) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() {
                    w.action(item).actionPerformed(new java.awt.event.ActionEvent(w.frame, 0, null));
                }});
                EditorWindowFixture.waitFor(() -> testing(w) > items.indexOf(item));
            }
            // Exactly one recorded exception per item.
            assertEquals(items.size(), testing(w));
        } finally {
            w.dispose();
        }
    }
}
