/*
 * Runs end-to-end checks of item editing in one editor window opened on an eight-page book and
 * shared by all tests. Before each test the window returns to one-page view at scale 1.0, loads an
 * unused page and clears the selection, undo stacks, uncaught errors and dialog texts. Counts of
 * page contents and undo entries therefore start from zero. Tests place items by dropping
 * side-panel tiles, then drive the window through actions, toolbar combo boxes, mouse events sent
 * straight to the view and queued dialog answers, and read the results back from the model.
 */
package com.cyrolin.dorvevo;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.CropModeAction;
import com.cyrolin.dorvevo.actions.DeleteItemAction;
import com.cyrolin.dorvevo.actions.FillColorAction;
import com.cyrolin.dorvevo.actions.FontColorAction;
import com.cyrolin.dorvevo.actions.LineColorAction;
import com.cyrolin.dorvevo.actions.MoveBackwardAction;
import com.cyrolin.dorvevo.actions.MoveForwardAction;
import com.cyrolin.dorvevo.actions.NormalModeAction;
import com.cyrolin.dorvevo.actions.PinnedModeAction;
import com.cyrolin.dorvevo.actions.RedoAction;
import com.cyrolin.dorvevo.actions.RotateLeftAction;
import com.cyrolin.dorvevo.actions.RotateRightAction;
import com.cyrolin.dorvevo.actions.TextAlignCenterAction;
import com.cyrolin.dorvevo.actions.UndoAction;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.RulerGuideOrientation;
import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.thumbnail.ShapeTile;
import com.cyrolin.dorvevo.thumbnail.TextTile;
import com.cyrolin.dorvevo.thumbnail.ThumbnailTile;
import com.cyrolin.dorvevo.ui.rulers.Ruler;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Item jobs on a page: shapes and text from the side panel, styling, arranging, clipboard, undo. */
public class EditingItemsTest {

    @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
    static EditorWindowFixture w;
    /**
     * Advanced once per test, so the seven tests use pages 1 to 7 of the eight-page book.
     */
    static int nextPage = 1;

    @BeforeClass
    public static void openBook() throws Exception {
        File book = EditorWindowFixture.makeBook(new File(folder.getRoot(), "items.ezb"), 8);
        w = new EditorWindowFixture(folder.newFolder(), book);
    }

    @AfterClass
    public static void close() throws Exception {
        w.dispose();
    }

    @Before
    public void anEmptyPageInOnePageView() throws Exception {
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            w.editorModel.setViewMode(EditorViewMode.SINGLE_PAGE);
            w.editorModel.setScale(1.0);
            w.pdController.loadPage(nextPage++);
            // Clearing the selection lets drop take the first selected box as the new item.
            w.editorModel.clearSelection();
        }});
        w.undoModel.clearStacks();
        w.uncaught.clear();
        w.dialogTexts.clear();
    }

    private BoxContainer page() {
        return w.editorModel.getFocusedPage();
    }

    /** Drags a tile of the Shapes & Text panel onto the page at (x, y), as the mouse does. */
    private Box drop(Class<? extends ThumbnailTile> type, String name, int x, int y) throws Exception {
        ThumbnailTile found = null;
        for (ThumbnailTile tile : EditorWindowFixture.findAll(w.frame.getContentPane(), type)) {
            // A null name accepts any tile of the type. Otherwise only a ShapeTile whose ShapeType
            // constant name matches, such as "Rectangle", is taken. When several match, the last
            // one in component order is used.
            if (name == null || (tile instanceof ShapeTile && ((ShapeTile) tile).getType().name().equals(name))) found = tile;
        }
        // The count before the drop lets the assertion check that exactly one item was added.
        final int before = page().getContents().size();
        assertTrue(w.drop(found, x, y));
        assertEquals(before + 1, page().getContents().size());
        // Returns the first selected box, which relies on the drop selecting the item it places.
        return w.editorModel.getSelectionList().get(0);
    }

    private void click(final int x, final int y, final int count, final int button) throws Exception {
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            // Sends press, release and click in that order, as a real click does; a count of 2
            // makes it a double click.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                // The popup-trigger flag is true only for BUTTON3, so a right click is seen as a
                // popup trigger. The tests use it to open the properties dialog.
                w.view.dispatchEvent(new MouseEvent(w.view, id, 0, 0, x, y, count, button == MouseEvent.BUTTON3, button));
            }
        }});
    }

    private void select(final Box... boxes) throws Exception {
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            // Replaces the selection rather than extending it; called with no arguments it leaves
            // nothing selected.
            w.editorModel.clearSelection();
            for (Box box : boxes) w.editorModel.addToSelection(box);
        }});
    }

    private JComboBox combo(Class<?> itemType) {
        // Searches only the first JToolBar found and returns the first combo box holding an item
        // of the given type, such as Integer for font sizes or Float for line widths. Returns null
        // if there is none.
        for (JComboBox c : EditorWindowFixture.findAll(EditorWindowFixture.find(w.frame.getContentPane(), JToolBar.class, null), JComboBox.class)) {
            for (int i = 0; i < c.getItemCount(); i++) if (itemType.isInstance(c.getItemAt(i))) return c;
        }
        return null;
    }

    private void choose(final JComboBox combo, final Object item) throws Exception {
        EditorWindowFixture.onEdt(new Runnable() { public void run() { combo.setSelectedItem(item); } });
    }

    /** Answers the colour chooser by pressing the swatch of the colour, then "Set Color". */
    private static Consumer<Window> colour(final PrintColor colour) {
        return new Consumer<Window>() { public void accept(Window dialog) {
            // Swatches are matched by simple class name and read by reflection through
            // getPrintColor.
            for (Component c : EditorWindowFixture.findAll((JDialog) dialog, Component.class)) {
                if (c.getClass().getSimpleName().equals("Swatch")) {
                    try {
                        java.lang.reflect.Method getColour = c.getClass().getMethod("getPrintColor");
                        getColour.setAccessible(true);
                        if (colour.equals(getColour.invoke(c))) {
                            // A single click at (2, 2) inside the matching swatch picks the
                            // colour, and the dialog is then confirmed with its Set Color button.
                            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
                        }
                    } catch (Exception e) { throw new RuntimeException(e); }
                }
            }
            for (javax.swing.JButton b : EditorWindowFixture.findAll((JDialog) dialog, javax.swing.JButton.class)) {
                if ("Set Color".equals(b.getText())) b.doClick();
            }
        }};
    }

    @Test(timeout = 60000)
    public void shapesAndTextFromTheSidePanelWithUndoAndRedo() throws Exception {
        Box shape = drop(ShapeTile.class, "Rectangle", 100, 100);
        assertTrue(shape instanceof ShapeBox);
        assertEquals(ShapeType.Rectangle, ((ShapeBox) shape).getShape());
        // The text box goes to (100, 300), below the shape, so the page then holds both.
        Box text = drop(TextTile.class, null, 100, 300);
        assertTrue(text instanceof TextBox);
        assertEquals(2, page().getContents().size());
        // Each drop is one undo step: one undo removes the text box, redo restores it and two
        // undos empty the page.
        w.perform(w.action(UndoAction.class));
        assertEquals(1, page().getContents().size());
        w.perform(w.action(RedoAction.class));
        assertEquals(2, page().getContents().size());
        w.perform(w.action(UndoAction.class));
        w.perform(w.action(UndoAction.class));
        assertEquals(0, page().getContents().size());
        assertTrue(w.uncaught.isEmpty());
        assertEquals("[]", w.dialogTexts.toString());
    }

    @Test(timeout = 60000)
    public void typingInATextBoxThenFontSizeColourAndAlignment() throws Exception {
        final TextBox text = (TextBox) drop(TextTile.class, null, 100, 100);
        // A double click at (110, 110) lands inside the text box dropped at (100, 100) and opens
        // the in-place text pane.
        click(110, 110, 2, MouseEvent.BUTTON1);
        final JTextPane pane = EditorWindowFixture.find(w.view, JTextPane.class, null);
        assertTrue(pane.isVisible());
        // Typing replaces the pane's selection, here the empty text.
        EditorWindowFixture.onEdt(new Runnable() { public void run() { pane.replaceSelection("Class of 2027"); } });
        // Clearing the selection ends editing, after which the box is expected to hold the typed
        // text.
        select();
        assertEquals("Class of 2027", text.getText());
        // The stack size is noted so the test can check that undo followed by redo leaves it
        // unchanged.
        int undos = w.undoModel.getUndoStackSize();
        w.perform(w.action(UndoAction.class));
        assertEquals("", ((TextBox) page().getContents().get(0)).getText());
        w.perform(w.action(RedoAction.class));
        // The box is fetched again from the page instead of reusing text, because the test does
        // not assume that redo restores the same object.
        TextBox box = (TextBox) page().getContents().get(0);
        assertEquals("Class of 2027", box.getText());
        assertEquals(undos, w.undoModel.getUndoStackSize());

        select(box);
        // Picks 24 in the font-size combo, which is found as the toolbar combo holding Integer
        // items; the size is read back as a float.
        choose(combo(Integer.class), Integer.valueOf(24));
        assertEquals(24f, box.getTextSize(), 0);
        // The answer must be queued before the action opens the colour dialog.
        w.answers.add(colour(PrintColor.White));
        w.perform(w.action(FontColorAction.class));
        assertEquals(PrintColor.White, box.getTextColor());
        w.perform(w.action(TextAlignCenterAction.class));
        assertEquals(HorizontalAlignment.Center, box.getHorizontalAlignment());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void lineSizeLineColourAndFillRecordOneUndoEach() throws Exception {
        ShapeBox shape = (ShapeBox) drop(ShapeTile.class, "Oval", 100, 100);
        // Clears the stacks after the drop, so only the styling steps below are counted.
        w.undoModel.clearStacks();
        JComboBox lineSizes = combo(Float.class);
        choose(lineSizes, Float.valueOf(3.0f));
        assertEquals(3.0f, shape.getStroke().getLineWidth(), 0);
        assertEquals(1, w.undoModel.getUndoStackSize());
        // Choosing the same width again adds no undo entry, so the count stays at 1.
        choose(lineSizes, Float.valueOf(3.0f));
        assertEquals(1, w.undoModel.getUndoStackSize());
        w.answers.add(colour(PrintColor.White));
        w.perform(w.action(LineColorAction.class));
        assertEquals(PrintColor.White, shape.getStrokeColor());
        w.answers.add(colour(PrintColor.Black));
        w.perform(w.action(FillColorAction.class));
        assertEquals(PrintColor.Black, shape.getFillColor());
        // Three entries: the width, the line colour and the fill. One undo puts the fill back to
        // None.
        assertEquals(3, w.undoModel.getUndoStackSize());
        w.perform(w.action(UndoAction.class));
        assertEquals(PrintColor.None, ((ShapeBox) page().getContents().get(0)).getFillColor());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void rotateAndStackingOrder() throws Exception {
        // The later drop lies above the earlier one and, being selected last, is the target of the
        // rotate and move actions below.
        ShapeBox back = (ShapeBox) drop(ShapeTile.class, "Square", 100, 100);
        ShapeBox front = (ShapeBox) drop(ShapeTile.class, "Triangle", 150, 150);
        assertTrue(front.getZ() > back.getZ());
        // Each rotate step is 90 degrees: right gives 90 and left returns to 0.
        w.perform(w.action(RotateRightAction.class));
        assertEquals(90, front.getRotation());
        w.perform(w.action(RotateLeftAction.class));
        assertEquals(0, front.getRotation());
        // One step backward puts front below back, and one step forward restores it.
        w.perform(w.action(MoveBackwardAction.class));
        assertTrue(front.getZ() < back.getZ());
        w.perform(w.action(MoveForwardAction.class));
        assertTrue(front.getZ() > back.getZ());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void cutCopyPasteAndDeleteItem() throws Exception {
        Box shape = drop(ShapeTile.class, "Hexagon", 100, 100);
        // A copy pasted on the same page lands 9 units to the right of the original.
        w.perform(w.action("Copy"));
        w.perform(w.action("Paste"));
        assertEquals(2, page().getContents().size());
        assertEquals(shape.getX() + 9f, page().getContents().get(1).getX(), 0);
        // Cut removes the selected pasted copy, and the next paste brings one back, leaving two
        // items.
        w.perform(w.action("Cut"));
        assertEquals(1, page().getContents().size());
        w.perform(w.action("Paste"));
        assertEquals(2, page().getContents().size());
        // Selecting the original and deleting it leaves one item, and undo restores it.
        select(shape);
        w.perform(w.action(DeleteItemAction.class));
        assertEquals(1, page().getContents().size());
        w.perform(w.action(UndoAction.class));
        assertEquals(2, page().getContents().size());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void rotationTypedInThePropertiesDialogIsApplied() throws Exception {
        ShapeBox shape = (ShapeBox) drop(ShapeTile.class, "Square", 100, 100);
        // The answer writes 45 into the field labelled "Rotate: " and presses OK. The label's
        // labelFor must be a JTextField.
        w.answers.add(new Consumer<Window>() { public void accept(Window dialog) {
            for (javax.swing.JLabel l : EditorWindowFixture.findAll((JDialog) dialog, javax.swing.JLabel.class)) {
                if ("Rotate: ".equals(l.getText())) ((javax.swing.JTextField) l.getLabelFor()).setText("45");
            }
            for (javax.swing.JButton b : EditorWindowFixture.findAll((JDialog) dialog, javax.swing.JButton.class)) if ("OK".equals(b.getText())) b.doClick();
        }});
        // A right click on the square at (120, 120) opens the properties dialog.
        click(120, 120, 1, MouseEvent.BUTTON3);
        // Waits until the queued answer is consumed, which shows that the dialog appeared and was
        // answered.
        EditorWindowFixture.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return w.answers.isEmpty(); } });
        assertEquals(45, shape.getRotation());
        assertTrue(w.uncaught.isEmpty());
    }

    @Test(timeout = 60000)
    public void modesPropertiesDialogAndRulerGuides() throws Exception {
        Box shape = drop(ShapeTile.class, "Diamond", 100, 100);
        w.perform(w.action(PinnedModeAction.class));
        assertEquals(SelectionHighlighterMode.Pinned, w.editorModel.getHighlighterMode());
        w.perform(w.action(CropModeAction.class));
        assertEquals(SelectionHighlighterMode.Crop, w.editorModel.getHighlighterMode());
        w.perform(w.action(NormalModeAction.class));
        assertEquals(SelectionHighlighterMode.Normal, w.editorModel.getHighlighterMode());

        w.answers.add(new Consumer<Window>() { public void accept(Window dialog) {
            assertEquals("Page Item Properties", ((JDialog) dialog).getTitle());
            // Sets the first formatted field to 2. The expected x of 144 below is 72 times the
            // value entered.
            EditorWindowFixture.findAll((JDialog) dialog, javax.swing.JFormattedTextField.class).get(0).setValue(Double.valueOf(2));
            for (javax.swing.JButton b : EditorWindowFixture.findAll((JDialog) dialog, javax.swing.JButton.class)) if ("OK".equals(b.getText())) b.doClick();
        }});
        click(120, 120, 1, MouseEvent.BUTTON3);
        EditorWindowFixture.waitFor(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return w.answers.isEmpty(); } });
        assertEquals(144f, shape.getX(), 0);

        // The first ruler found is taken as the top one. A press and release at x 144 must add one
        // vertical guide at 144, matching the pixel at the scale of 1.0 set before each test.
        final Ruler top = EditorWindowFixture.findAll(w.frame.getContentPane(), Ruler.class).get(0);
        EditorWindowFixture.onEdt(new Runnable() { public void run() {
            top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_PRESSED, 0, 0, 144, 5, 1, false, MouseEvent.BUTTON1));
            top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_RELEASED, 0, 0, 144, 5, 1, false, MouseEvent.BUTTON1));
        }});
        assertEquals(1, page().getGuides().size());
        assertEquals(RulerGuideOrientation.VERTICAL, page().getGuides().get(0).getOrientation());
        assertEquals(144f, page().getGuides().get(0).getLocation(), 0);
        assertTrue(w.uncaught.isEmpty());
    }
}
