/*
 * Runs end-to-end page operations against one editor window on an eight-page book shared by all
 * tests. Before each test only the view is reset, to one page at scale 1.0 with page 2 loaded, so
 * the book itself carries over between tests. Every test that changes pages, such as
 * insert-then-delete or the thumbnail move, leaves eight pages behind, and the navigation and
 * thumbnail checks rely on that count. Pages are read back by number through the page controller
 * and counted in the current data store.
 */
package com.cyrolin.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.CreateSpreadAction;
import com.cyrolin.dorvevo.actions.DeletePageAction;
import com.cyrolin.dorvevo.actions.InsertPageAction;
import com.cyrolin.dorvevo.actions.ZoomInAction;
import com.cyrolin.dorvevo.actions.ZoomOutAction;
import com.cyrolin.dorvevo.actions.ZoomToFitAction;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.thumbnail.InteriorPageThumbnailTile;

import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.TransferHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Page jobs on an open book: insert, delete, spreads, reorder, navigation, views, zoom, grid. */
public class EditingPagesTest {

    @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
    static EditorWindowFixture w;

    @BeforeClass
    public static void openBook() throws Exception {
        File book = EditorWindowFixture.makeBook(new File(folder.getRoot(), "pages.ezb"), 8);
        w = new EditorWindowFixture(folder.newFolder(), book);
    }

    @AfterClass
    public static void close() throws Exception {
        w.dispose();
    }

    @Before
    public void pageTwoInOnePageView() throws Exception {
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            w.editorModel.setViewMode(EditorViewMode.SINGLE_PAGE);
            w.editorModel.setScale(1.0);
            w.pdController.loadPage(2);
        }});
    }

    private Page page(int number) {
        return w.pdController.retrievePage(number);
    }

    private int pages() {
        return w.appModel.getCurrentDataStore().count(Page.class);
    }

    @Test(timeout = 60000)
    public void insertAndDeletePageRenumberTheBook() throws Exception {
        Object second = page(2).getHandle();
        // Inserting while on page 2 adds the new page after it: page 2 keeps its handle, the new
        // page becomes page 3 and the count rises to 9.
        w.perform(w.action(InsertPageAction.class));
        assertEquals(9, pages());
        assertEquals(second, page(2).getHandle());
        Object inserted = page(3).getHandle();
        w.onEdt(new Runnable() { public void run() { w.pdController.loadPage(3); } });
        // The delete confirmation is answered OK before the action runs.
        w.answers.add(new String[] { "OK" });
        w.perform(w.action(DeletePageAction.class));
        assertEquals(8, pages());
        // Afterwards none of the eight numbers maps to the inserted page's handle.
        for (int n = 1; n <= 8; n++) assertNotEquals(inserted, page(n).getHandle());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void createSpreadInOnePageViewThenRemoveIt() throws Exception {
        CreateSpreadAction spread = w.action(CreateSpreadAction.class);
        // The spread action works as a toggle. The first run pairs pages 2 and 3, switches to
        // two-page spread view and renames the action Remove Spread. The second run clears both
        // partners.
        assertTrue(spread.isEnabled());
        w.perform(spread);
        assertEquals(EditorViewMode.TWO_PAGE_SPREAD, w.editorModel.getViewMode());
        assertEquals(page(3).getHandle(), page(2).getPartner());
        assertEquals("Remove Spread", spread.getValue(javax.swing.Action.NAME));
        w.perform(spread);
        assertNull(page(2).getPartner());
        assertNull(page(3).getPartner());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void draggingAPageThumbnailMovesThePage() throws Exception {
        Object second = page(2).getHandle();
        // Waits until all eight interior thumbnails are present before picking tiles.
        EditorWindowFixture.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() {
            return EditorWindowFixture.findAll(w.frame.getContentPane(), InteriorPageThumbnailTile.class).size() == 8;
        }});
        InteriorPageThumbnailTile from = null, to = null;
        for (InteriorPageThumbnailTile tile : EditorWindowFixture.findAll(w.frame.getContentPane(), InteriorPageThumbnailTile.class)) {
            if (((Page) tile.getPage()).getNumber() == 2) from = tile;
            if (((Page) tile.getPage()).getNumber() == 5) to = tile;
        }
        final InteriorPageThumbnailTile source = from, target = to;
        w.onEdt(new Runnable() { public void run() {
            // Clicks the source thumbnail before the transfer.
            source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        }});
        w.onEdt(new Runnable() { public void run() {
            // Runs the drag through the tiles' transfer handlers and a private clipboard: the
            // source is exported as MOVE, then its contents are imported onto the page-5 tile,
            // with no real drag gesture.
            Clipboard clip = new Clipboard("drag");
            source.getTransferHandler().exportToClipboard(source, clip, TransferHandler.MOVE);
            target.getTransferHandler().importData(target, clip.getContents(null));
        }});
        // Page 2's handle ends up at number 5, and the count stays at 8.
        assertEquals(second, page(5).getHandle());
        assertEquals(8, pages());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void navigationAndViewModes() throws Exception {
        // Navigation actions are found by name: |< goes to the cover, > to the next page, >| to
        // page 8 and < to the previous page.
        w.perform(w.action("|<"));
        assertTrue(w.editorModel.getFocusedPage() instanceof Cover);
        w.perform(w.action(">"));
        assertEquals(1, ((Page) w.editorModel.getFocusedPage()).getNumber());
        w.perform(w.action(">|"));
        assertEquals(8, ((Page) w.editorModel.getFocusedPage()).getNumber());
        w.perform(w.action("<"));
        assertEquals(7, ((Page) w.editorModel.getFocusedPage()).getNumber());
        final int oneWide = w.view.getWidth();
        // With page 7 focused, two-page view shows page 6 on the left and page 7 on the right.
        w.perform(w.action("Two Page View"));
        assertEquals(EditorViewMode.TWO_PAGE, w.editorModel.getViewMode());
        assertEquals(6, ((Page) w.editorModel.getLeftPage()).getNumber());
        assertEquals(7, ((Page) w.editorModel.getRightPage()).getNumber());
        // The width is polled rather than read at once, because the test does not assume layout
        // finishes within the action.
        EditorWindowFixture.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return w.view.getWidth() > oneWide; } });
        final int twoWide = w.view.getWidth();
        assertTrue(twoWide > oneWide);
        w.perform(w.action("One Page View"));
        assertEquals(EditorViewMode.SINGLE_PAGE, w.editorModel.getViewMode());
        EditorWindowFixture.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return w.view.getWidth() < twoWide; } });
        assertTrue(w.view.getWidth() < twoWide);
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void zoomStaysWithinItsLevelsAfterZoomToFitAndGridToggles() throws Exception {
        w.perform(w.action(ZoomToFitAction.class));
        double fit = w.editorModel.getScale();
        // The fit scale must lie strictly between 0.25 and 5.25, the lowest and highest levels the
        // test expects.
        assertTrue(fit > 0.25 && fit < 5.25);
        w.perform(w.action(ZoomInAction.class));
        assertTrue(w.editorModel.getScale() > fit);
        // Scales outside the levels: zoom in from 6.0 leaves it unchanged and zoom out then drops
        // to 5.25. Zoom out from 0.2 leaves it unchanged and zoom in then rises to 0.25.
        w.editorModel.setScale(6.0);
        w.perform(w.action(ZoomInAction.class));
        assertEquals(6.0, w.editorModel.getScale(), 0);
        w.perform(w.action(ZoomOutAction.class));
        assertEquals(5.25, w.editorModel.getScale(), 0);
        w.editorModel.setScale(0.2);
        w.perform(w.action(ZoomOutAction.class));
        assertEquals(0.2, w.editorModel.getScale(), 0);
        w.perform(w.action(ZoomInAction.class));
        assertEquals(0.25, w.editorModel.getScale(), 0);
        // With no focused page, zoom to fit is expected to leave the scale at 0.25. Focus is then
        // given back to the left page.
        w.editorModel.setFocusedPage(null);
        w.perform(w.action(ZoomToFitAction.class));
        assertEquals(0.25, w.editorModel.getScale(), 0);
        w.editorModel.setFocusedPage(w.editorModel.getLeftPage());
        // The grid is shown and hidden through two separately named actions.
        w.perform(w.action("Show Snap To Grid"));
        assertTrue(w.editorModel.getDisplayGrid());
        w.perform(w.action("Hide Snap To Grid"));
        assertFalse(w.editorModel.getDisplayGrid());
        assertTrue(w.uncaught.isEmpty());
    }
}
