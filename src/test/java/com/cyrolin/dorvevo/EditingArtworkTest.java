/*
 * Drives one editor window, opened once for the class on a nine-page book with the
 * "production-version=true" setting, through side-panel drops and actions, then checks the book's
 * model. Before each test, anEmptyPage loads the next page number and clears the shared undo
 * stacks, uncaught-exception list and dialog texts, so assertions see only that test's work. The
 * helpers tile, put and bookPicture find side-panel tiles and add resources on the event thread.
 * Usage checks read ResourceUsage records, whose locations list page handles.
 */
package com.cyrolin.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.CreatePictureGroupAction;
import com.cyrolin.dorvevo.actions.CreateTemplateGroupAction;
import com.cyrolin.dorvevo.actions.DeleteUnusedImagesAction;
import com.cyrolin.dorvevo.actions.RemoveBackgroundAction;
import com.cyrolin.dorvevo.actions.UndoAction;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.thumbnail.PictureTile;
import com.cyrolin.dorvevo.thumbnail.ShapeTile;
import com.cyrolin.dorvevo.thumbnail.TemplateTile;
import com.cyrolin.dorvevo.thumbnail.ThumbnailTile;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.Action;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Artwork jobs, in production form (where Recalculate Picture Usage is offered): pictures and
 * templates from the side panels, backgrounds, groups, unused images and picture usage.
 */
public class EditingArtworkTest {

    /**
     * Created once for the class and removed after it; it holds the book file and the editor's
     * user folder.
     */
    @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by every test, so state left in it carries over unless anEmptyPage resets it.
     */
    static EditorWindowFixture w;
    /**
     * Static so it keeps counting across tests: eight tests plus the extra load in
     * savePageAsTemplateThenPlaceIt use numbers 1 to 9, matching the nine pages made in openBook,
     * so a new test that loads a page needs a larger book.
     */
    static int nextPage = 1;

    @BeforeClass
    public static void openBook() throws Exception {
        File book = EditorWindowFixture.makeBook(new File(folder.getRoot(), "art.ezb"), 9);
        w = new EditorWindowFixture(folder.newFolder(), book, "production-version=true");
    }

    @AfterClass
    public static void close() throws Exception {
        w.dispose();
    }

    @Before
    public void anEmptyPage() throws Exception {
        // Runs on the event thread because these calls change Swing-bound models; single-page view
        // and scale 1.0 are set again each time so the layout is the same whatever an earlier test
        // changed.
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            w.editorModel.setViewMode(EditorViewMode.SINGLE_PAGE);
            w.editorModel.setScale(1.0);
            w.pdController.loadPage(nextPage++);
        }});
        // Cleared after the load so an UndoAction in the test can only undo that test's own edits.
        w.undoModel.clearStacks();
        // Both lists are shared; clearing them lets a test assert isEmpty or read
        // dialogTexts.get(0) as its own first dialog.
        w.uncaught.clear();
        w.dialogTexts.clear();
    }

    private DataStore book() {
        return w.appModel.getCurrentDataStore();
    }

    private BoxContainer page() {
        return w.editorModel.getFocusedPage();
    }

    /** Shows the side-panel tab and waits for a tile of the given type and name. */
    private <T extends ThumbnailTile> T tile(int tab, final Class<T> type, final String name) throws Exception {
        w.showTab(tab);
        // Any showing combo box whose first item is a String counts as a group chooser and is set
        // to "Default", so the default group's tiles are the ones listed.
        for (final javax.swing.JComboBox groups : EditorWindowFixture.findAll(w.frame.getContentPane(), javax.swing.JComboBox.class)) {
            if (groups.isShowing() && groups.getItemCount() > 0 && groups.getItemAt(0) instanceof String) {
                EditorWindowFixture.onEdt(new Runnable() { public void run() { groups.setSelectedItem("Default"); } });
            }
        }
        // A one-element array lets the anonymous Callable pass the match out, since it may only
        // capture final locals.
        final Object[] found = new Object[1];
        EditorWindowFixture.waitFor(new Callable<Boolean>() { public Boolean call() {
            // Each poll scans all tiles again; with a null name any showing tile matches and the
            // last one found wins, otherwise the resource name must equal name. The cast requires
            // each type passed in to be a ResourceTile.
            for (T t : EditorWindowFixture.findAll(w.frame.getContentPane(), type)) {
                if (t.isShowing() && (name == null || name.equals(((com.cyrolin.dorvevo.thumbnail.ResourceTile) t).getResource().getName()))) found[0] = t;
            }
            return found[0] != null;
        }});
        // Reached even when waitFor stops without a match; the message names what was missing,
        // such as "TemplateTile Two Ovals".
        assertNotNull(type.getSimpleName() + " " + name, found[0]);
        return type.cast(found[0]);
    }

    /** Puts a resource into the book on the event thread, as the program's tasks hand them over. */
    private <R extends com.cyrolin.dorvevo.resources.Resource> R put(final R resource) throws Exception {
        final Object[] put = new Object[1];
        // Callers get the value put returns, not the argument, so later handle comparisons use the
        // stored resource.
        EditorWindowFixture.onEdt(new Runnable() { public void run() { put[0] = book().put(resource); } });
        return (R) put[0];
    }

    private Picture bookPicture(String name, PictureRole role) throws Exception {
        // Each call builds a new handle from the book's handle and a random UUID, so two pictures
        // with the same name still differ.
        return put(new Picture(new ResourceHandle(book().getHandle(), UUID.randomUUID()), name, role, null, 300, 300, "png"));
    }

    @Test(timeout = 60000)
    public void clipArtAndBackgroundFromTheSidePanelsThenRemoveBackground() throws Exception {
        // The first tile of tab 2, dropped at (100, 100), must become the page's first content, a
        // PictureBox with its picture set.
        assertTrue(w.drop(tile(2, PictureTile.class, null), 100, 100));
        assertTrue(page().getContents().get(0) instanceof PictureBox);
        assertNotNull(((PictureBox) page().getContents().get(0)).getPicture());
        // This tile adds no box; it becomes the page background, as the role check shows.
        assertTrue(w.drop(tile(3, PictureTile.class, null), 200, 200));
        assertEquals(PictureRole.PageBackground, page().getBackground().getRole());
        w.perform(w.action(RemoveBackgroundAction.class));
        assertNull(page().getBackground());
        // Undo restores the background just removed, so the removal went onto the undo stack.
        w.perform(w.action(UndoAction.class));
        assertNotNull(page().getBackground());
        assertTrue(w.uncaught.isEmpty());
        // "[]" is how an empty list prints, so no dialog was shown during the whole sequence.
        assertEquals("[]", w.dialogTexts.toString());
    }

    @Test(timeout = 60000)
    public void undoingRemoveBackgroundCountsThePictureAgain() throws Exception {
        PictureTile background = tile(3, PictureTile.class, null);
        // Usage records track resources by handle, so the tile's picture handle is kept for the
        // check below.
        final ResourceHandle tracked = background.getResource().getHandle();
        Callable<Boolean> counted = new Callable<Boolean>() { public Boolean call() {
            // True only when the picture's usage record lists the current page's handle; a missing
            // record counts as false.
            for (ResourceUsage u : book().list(ResourceUsage.class)) if (u.getTracked().equals(tracked)) return u.getLocations().contains(page().getHandle());
            return false;
        }};
        assertTrue(w.drop(background, 200, 200));
        // The usage is written after the drop, not during it, so the test waits.
        EditorWindowFixture.waitFor(counted);
        w.perform(w.action(RemoveBackgroundAction.class));
        // Polls up to 100 times at 100 ms, about ten seconds, for the count to drop before
        // asserting it did.
        for (int i = 0; i < 100 && counted.call(); i++) Thread.sleep(100);
        assertFalse("not counted after the removal", counted.call());
        w.perform(w.action(UndoAction.class));
        EditorWindowFixture.waitFor(counted);
        assertTrue("counted again after the undo", counted.call());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void savePageAsTemplateThenPlaceIt() throws Exception {
        ShapeTile oval = null;
        // Keeps the last Oval tile; if none is found, oval stays null and drop receives null.
        for (ShapeTile t : EditorWindowFixture.findAll(w.frame.getContentPane(), ShapeTile.class)) if (t.getType() == ShapeType.Oval) oval = t;
        assertTrue(w.drop(oval, 100, 100));
        // Answers are queued before the action and consumed in order: the template name is typed,
        // then "Save" is pressed.
        w.answers.add(new String[] { "Two Ovals", "Save" });
        w.perform(w.action("Save Page As Template"));
        assertEquals(1, book().list(Template.class).size());
        assertEquals("Two Ovals", book().list(Template.class).get(0).getName());

        // A fresh page keeps the template's oval the only content; this also advances nextPage for
        // the next test.
        EditorWindowFixture.onEdt(new Runnable() { public void run() { w.pdController.loadPage(nextPage++); } });
        assertTrue(w.drop(tile(7, TemplateTile.class, "Two Ovals"), 100, 100));
        assertEquals(1, page().getContents().size());
        assertEquals(ShapeType.Oval, ((ShapeBox) page().getContents().get(0)).getShape());
        // A single undo empties the page, so placing a template is one undoable step.
        w.perform(w.action(UndoAction.class));
        assertEquals(0, page().getContents().size());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void savePageAsTemplateOffersTheDefaultGroupFirst() throws Exception {
        w.answers.add(new String[] { "Clubs", "OK" });
        w.perform(w.action("Create Templates Group"));
        EditorWindowFixture.onEdt(() -> { // Default's row written after Clubs', so the book lists Clubs first
            for (Tag tag : w.attManager.listTags(book().getHandle(), "Template")) if (tag.getName().equals("Default")) book().update(tag);
        });
        ShapeTile oval = null;
        for (ShapeTile t : EditorWindowFixture.findAll(w.frame.getContentPane(), ShapeTile.class)) if (t.getType() == ShapeType.Oval) oval = t;
        assertTrue(w.drop(oval, 100, 100));
        final Object[] chosen = new Object[1];
        // A Consumer answer receives the dialog window itself: it records the group combo's
        // selection and hides the dialog, so no template is saved.
        w.answers.add((java.util.function.Consumer<java.awt.Window>) d -> {
            chosen[0] = EditorWindowFixture.find((java.awt.Container) d, javax.swing.JComboBox.class, "TSD.FolderCombo").getSelectedItem();
            d.setVisible(false);
        });
        w.perform(w.action("Save Page As Template"));
        // The selection is a Tag; Default must be chosen even though the book lists Clubs first.
        assertEquals("Default", ((Tag) chosen[0]).getName());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void createArtworkGroupThenUseItsNameForAnotherRoleAndTemplates() throws Exception {
        // The same name goes to two picture roles and to templates; each action needs its own
        // queued answer.
        String[] actions = { "Create Background Group", "Create Candids Group", "Create Templates Group" };
        for (String name : actions) {
            w.answers.add(new String[] { "Seniors", "OK" });
            w.perform(w.action(name));
        }
        // The attachment manager is read from a field of the Delete Unused Images action so tags
        // can be listed per category.
        AttachmentManager attachments = EditorWindowFixture.field(w.action(DeleteUnusedImagesAction.class), AttachmentManager.class);
        for (String category : new String[] { "PageBackground", "Candid", "Template" }) {
            boolean found = false;
            for (Tag tag : attachments.listTags(book().getHandle(), category)) found |= tag.getName().equals("Seniors");
            assertTrue(category, found);
        }
        // The background group action is a CreatePictureGroupAction and the template one a
        // CreateTemplateGroupAction.
        assertTrue(w.action(actions[0]) instanceof CreatePictureGroupAction && w.action(actions[2]) instanceof CreateTemplateGroupAction);
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void deleteUnusedImagesKeepsWhatTheCoverUses() throws Exception {
        final Picture used = bookPicture("used", PictureRole.CoverBackground);
        Picture unused = bookPicture("unused", PictureRole.CoverBackground);
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            // Loads the cover, making it the focused page, and sets its background directly.
            w.pdController.loadCover();
            w.editorModel.getFocusedPage().setBackground(used);
        }});
        w.answers.add(new String[] { "Delete" });
        w.perform(w.action("Delete Unused Images"));
        // Dialog texts begin with the title before " |", so the split keeps the first dialog's
        // title; two dialogs are shown in all.
        assertEquals("Delete Unused Images", w.dialogTexts.get(0).split(" \\|")[0]);
        assertEquals(2, w.dialogTexts.size());
        assertNotNull(book().get(Picture.class, used.getHandle()));
        // The picture nothing uses is gone, while the cover's picture stays.
        assertNull(book().get(Picture.class, unused.getHandle()));
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void recalculatePictureUsageFindsThePagesUsingEachPicture() throws Exception {
        final Picture picture = bookPicture("candid", PictureRole.PageBackground);
        // The background is set directly, not dropped, so the usage record must come from the
        // recalculation.
        EditorWindowFixture.onEdt(new Runnable() { public void run() { page().setBackground(picture); } });
        Action recalculate = w.action("Recalculate Picture Usage");
        w.perform(recalculate);
        ResourceUsage usage = null;
        // The last record tracking this picture is kept; none leaves usage null.
        for (ResourceUsage u : book().list(ResourceUsage.class)) if (u.getTracked().equals(picture.getHandle())) usage = u;
        assertNotNull(usage);
        // The locations must hold exactly the current page's handle.
        assertEquals(java.util.Arrays.asList(page().getHandle()), usage.getLocations());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void recalculatePictureUsageKeepsLibraryClipArtCounted() throws Exception {
        PictureTile clipArt = tile(2, PictureTile.class, null);
        final ResourceHandle tracked = clipArt.getResource().getHandle();
        assertTrue(w.drop(clipArt, 100, 100));
        Callable<Boolean> counted = new Callable<Boolean>() { public Boolean call() {
            for (ResourceUsage u : book().list(ResourceUsage.class)) if (u.getTracked().equals(tracked)) return u.getLocations().contains(page().getHandle());
            return false;
        }};
        EditorWindowFixture.waitFor(counted);
        assertTrue("counted at the drop", counted.call());
        // No wait follows the recalculation, so the page must still be listed as soon as perform
        // returns.
        w.perform(w.action("Recalculate Picture Usage"));
        assertTrue("counted after the recalculation", counted.call());
        assertTrue(w.uncaught.isEmpty());
    }
}
