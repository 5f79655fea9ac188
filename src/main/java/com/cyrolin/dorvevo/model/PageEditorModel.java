/*
 * Holds the page editor's shared state and announces most changes to registered listeners through
 * one PropertyChangeSupport. That state covers the left, right and focused pages with their
 * read-only flags, the selection and its highlighter mode, the nine handles around the selection,
 * zoom scale, view mode, grid, cursor, print quality and default drawing and text attributes.
 * Views subscribe with the add methods and react to the property names each setter fires.
 * getSelectionHandles recomputes handle positions from the current selection and scale on every
 * call, so the scale must be current before handles are laid out or hit-tested.
 */
package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.enumerations.SelectionOperation;
import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.util.BoxUtil;
import com.cyrolin.dorvevo.util.SelectionUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * State of the page editor: pages, selection, handles, view and grid settings
 */
public class PageEditorModel {  

    /* Constants to navigate and orientate the page view */
    public static final int DEFAULT_GRID_LINES_PER_INCH = 8;
    public static final Color DEFAULT_GRID_COLOR = Color.LIGHT_GRAY;
    public static final PrintQuality DEFAULT_PRINT_QUALITY = PrintQuality.SCREEN;
 
    /* Page properties */
    private BoxContainer leftPage;
    private BoxContainer rightPage;
    private BoxContainer focusedPage;
    private boolean leftPageReadOnly;
    private boolean rightPageReadOnly;
    
    /* Model level property change support */
    private PropertyChangeSupport pcs;
    
    // Editor state
    private EditorViewMode viewMode;
    private SelectionOperation currentOperation;
    private Cursor cursor;
    private PrintQuality quality;
    private double scale;
    /**
     * Ascending zoom steps for callers to choose from; setScale accepts any value and does not
     * snap to these entries.
     */
    public static final double[] ZOOM_LEVELS = new double[] {.25, .50, .75, 1.0, 1.25, 1.75, 2.25, 3.0, 4.0, 5.25};

    private PrintColor modelFillColor;
    private PrintColor modelLineColor;
    private PrintColor modelFontColor;
    private float modelLineSize;
    private int modelTextSize;
    private Typeface modelTypeface;
    private HorizontalAlignment modelTextAlignment;
    
    // Grid settings
    private int gridPointsPerInch;
    private Color gridColor;
    private boolean displayGrid;
    
    /* Drag support */
    public static final float ROTATE_HANDLE_OFFSET = 18;
    /**
     * Mutated in place by setDragBounds and handed out directly by getDragBounds, so holders of
     * the returned rectangle see later drags.
     */
    private Rectangle2D lassoBounds;
    
    /* Selection support */
    private Selection selection;
    
    // Resize handles clockwise from north-west, followed by the rotate handle
    private Handle[] handles;
    
    /**
     * Flags indexed like the handles array, with index 8 for the rotate handle; the grouped
     * setters below flip slices of it, and the constructor starts every flag as true.
     */
    private boolean[] activeHandles;
    
    /* Property for text mode */
    private TextMode textMode;

    /**
     * Pages and the model drawing attributes stay null until set. No listener can exist yet, so
     * these defaults are assigned without firing events.
     */
    public PageEditorModel() {
        super();
        /* Support for Property Change */
        pcs = new PropertyChangeSupport(this);
        
        /* Set default properties */
        viewMode = EditorViewMode.SINGLE_PAGE;
        currentOperation = SelectionOperation.Drag;
        cursor = Cursor.getDefaultCursor();
        quality = DEFAULT_PRINT_QUALITY;
        scale = 1.0;
        
        gridPointsPerInch = DEFAULT_GRID_LINES_PER_INCH;
        gridColor = DEFAULT_GRID_COLOR;
        displayGrid = false;

        lassoBounds = new Rectangle2D.Float();
        
        /* Initialize support for selected items and handles */
        selection = new Selection();
        // Each handle keeps a reference to this model so it can read the current scale when it is
        // positioned.
        handles = new Handle[] {
                new Handle(this, SelectionOperation.NorthWestResize),
                new Handle(this, SelectionOperation.NorthResize),
                new Handle(this, SelectionOperation.NorthEastResize),
                new Handle(this, SelectionOperation.EastResize),
                new Handle(this, SelectionOperation.SouthEastResize),
                new Handle(this, SelectionOperation.SouthResize),
                new Handle(this, SelectionOperation.SouthWestResize),
                new Handle(this, SelectionOperation.WestResize),
                new Handle(this, SelectionOperation.Rotate) };
        activeHandles = new boolean[]{true, true, true, true, true, true, true, true, true, true};
        
        /* Initialize text mode as normal */
        textMode = TextMode.NORMAL;
    }
    
    public PrintColor getModelFillColor() {
        return modelFillColor;
    }
    
    /**
     * This setter and the other fill, line, font, size and alignment setters fire no event, so
     * listeners are not told of these changes. Only the typeface setter announces itself.
     */
    public void setModelFillColor(PrintColor fillColor) {
        this.modelFillColor = fillColor;
    }
    
    public PrintColor getModelLineColor() {
        return modelLineColor;
    }
    
    public void setModelLineColor(PrintColor modelLineColor) {
        this.modelLineColor = modelLineColor;
    }

    public PrintColor getModelFontColor() {
        return modelFontColor;
    }

    public void setModelFontColor(PrintColor modelFontColor) {
        this.modelFontColor = modelFontColor;
    }
    
    public float getModelLineSize() {
        return modelLineSize;
    }

    public void setModelLineSize(float modelLineSize) {
        this.modelLineSize = modelLineSize;
    }

    public int getModelTextSize() {
        return modelTextSize;
    }

    public void setModelTextSize(int modelTextSize) {
        this.modelTextSize = modelTextSize;
    }

    public Typeface getModelTypeface() {
        return modelTypeface;
    }
    
    public void setModelTypeface(Typeface modelTypeface) {
        Typeface oldTypeface = this.modelTypeface;
        this.modelTypeface = modelTypeface;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.model_typeface", oldTypeface, this.modelTypeface);
    }
    
    public HorizontalAlignment getModelTextAlignment() {
        return modelTextAlignment;
    }
    
    public void setModelTextAlignment(HorizontalAlignment modelTextAlignment) {
        this.modelTextAlignment = modelTextAlignment;
    }

    public TextMode getTextMode() {
        return textMode;
    }
    
    public void setTextMode(TextMode textMode) {
        TextMode oldTextMode = this.textMode;
        this.textMode = textMode;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.text_mode_property", oldTextMode, this.textMode);
    }
        
    public void setGridPointsPerInch(int gridPointsPerInch) {
        int oldGridPointsPerInch = this.gridPointsPerInch;
        this.gridPointsPerInch = gridPointsPerInch;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.grid_resize_property", oldGridPointsPerInch, this.gridPointsPerInch);
    }
    
    public void setGridColor(Color gridColor) {
        // Copies the current colour before replacing it, which needs the current colour to be
        // non-null; the constructor guarantees this by starting from DEFAULT_GRID_COLOR.
        Color oldGridColor = new Color(this.gridColor.getRGB());
        this.gridColor = gridColor;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.grid_color_property", oldGridColor, this.gridColor);
    }
    
    public int getGridPointsPerInch() {
        return gridPointsPerInch;
    }
    
    public Color getGridColor() {
        return gridColor;
    }
    
    public void setDragBounds(Point2D start, Point2D end) {
        // A clone is needed because lassoBounds is changed in place. PropertyChangeSupport skips
        // the event when old and new are equal, so passing the same object twice would silence
        // every drag update.
        Rectangle2D oldDragBounds = (Rectangle2D) lassoBounds.clone();
        // Normalises the corner order. For example, start (10,10) and end (4,20) give x 4, y 10,
        // width 6, height 10.
        lassoBounds.setFrameFromDiagonal(start, end);
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.drag_bounds_property", oldDragBounds, lassoBounds);
    }
    
    /**
     * Returns the live rectangle, not a copy.
     */
    public Rectangle2D getDragBounds() {
        return lassoBounds;
    }
    
    public Handle[] getSelectionHandles() {
        
        Rectangle2D bounds;

        // Uses the picture's content bounds only for a pinned selection of exactly one PictureBox.
        // Every other case, including pinned with several boxes, uses the bounds of the whole
        // selection.
        if (selection.getSelectionMode().equals(SelectionHighlighterMode.Pinned) &&
                selection.getSelection().size() == 1 &&
                selection.getSelection().get(0) instanceof PictureBox) {
            
            // When in pinned mode the handles need to be resize related to the image inside the bounds, not the bounds themselves
            bounds = BoxUtil.getContentBounds(this, selection.getSelection().get(0));
        } else {
            bounds = SelectionUtil.getSelectionBounds(this);
        }
        
        // Min, max and center values give the corners and edge midpoints the eight resize handles
        // sit on.
        float x = (float) bounds.getMinX();
        float y = (float) bounds.getMinY();
        float x1 = (float) bounds.getMaxX();
        float y1 = (float) bounds.getMaxY();
        float centerX = (float) bounds.getCenterX();
        float centerY = (float) bounds.getCenterY();

        // Clockwise from north-west, matching the order the handles were created in the
        // constructor, so each index keeps its operation.
        handles[0].setLocation(x, y);
        handles[1].setLocation(centerX, y);
        handles[2].setLocation(x1, y);
        handles[3].setLocation(x1, centerY);
        handles[4].setLocation(x1, y1);
        handles[5].setLocation(centerX, y1);
        handles[6].setLocation(x, y1);
        handles[7].setLocation(x, centerY);
        // The rotate handle sits above the top edge by an offset divided by scale, so it keeps a
        // constant on-screen distance. At scale 2.0 it is 18/2 = 9 model units above the top; at
        // 0.5 it is 36.
        handles[8].setLocation(centerX, y - (ROTATE_HANDLE_OFFSET/(float)getScale()));

        // Returns the same array on every call, with positions updated in place, so earlier
        // references see the new locations.
        return handles;
    }

    public void setRotationHandleActive(boolean value) {
        activeHandles[8] = value;
    }

    /**
     * Covers indices 0 to 7, the eight resize handles, and leaves the rotate flag at index 8
     * untouched.
     */
    public void setResizeHandlesActive(boolean value) {
        for (int currentHandle = 0; currentHandle < 8; currentHandle++)
            activeHandles[currentHandle] = value;
    }
    
    /**
     * Odd indices 1, 3, 5 and 7 are the north, east, south and west edge-midpoint handles; the
     * corner flags are left as they were.
     */
    public void setAspectRatioResizeHandlesActive(boolean value) {
        activeHandles[1] = value;
        activeHandles[3] = value;
        activeHandles[5] = value;
        activeHandles[7] = value;
    }
    
    /**
     * Returns the live flags array, so writes by the caller change which handles are active.
     */
    public boolean[] getActiveHandles() {
        return activeHandles;        
    }
    
    public void setCurrentOperation(SelectionOperation currentOperation) {
        SelectionOperation oldOperation = this.currentOperation;
        this.currentOperation = currentOperation;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.current_operation_property", oldOperation, this.currentOperation);
    }
    
    public SelectionOperation getCurrentOperation() {
        return currentOperation;
    }
    
    public void setCursor(Cursor cursor) {
        // Builds a separate Cursor of the old type as the event's old value, which needs the
        // current cursor to be non-null; the constructor sets the default cursor.
        Cursor old = new Cursor(this.cursor.getType());
        this.cursor = cursor;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.cursor_change_property", old, this.cursor);
    }
    
    public Cursor getCursor() {
        return cursor;
    }
    
    public void setQuality(PrintQuality quality) {
        
        PrintQuality oldQuality = this.quality;
        this.quality = quality;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.print_quality_property", oldQuality, this.quality);
    }
    
    public PrintQuality getQuality() {
        return quality;
    }
    
    public void setScale(double scale) {        
        double oldScale = this.scale;
        this.scale = scale;
        // Boxes the doubles for the event; setting the same scale again fires nothing because the
        // boxed values are equal.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.scale_property", Double.valueOf(oldScale), Double.valueOf(scale));
    }
    
    public double getScale() {
        return scale;
    }
    
    public BoxContainer getLeftPage() {
        return leftPage;
    }
    
    public BoxContainer getRightPage() {
        return rightPage;
    }
    
    public BoxContainer getFocusedPage() {
        return focusedPage;
    }
    
    /**
     * The container is not checked against the left or right page, so any container, or null, can
     * become focused.
     */
    public void setFocusedPage(BoxContainer focusedPage) {
        BoxContainer oldPage = this.focusedPage;
        this.focusedPage = focusedPage;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.focused_page_property", oldPage, this.focusedPage);
    }
    
    public void setLeftPageReadOnly(boolean leftPageReadOnly) {
        boolean old = this.leftPageReadOnly;
        this.leftPageReadOnly = leftPageReadOnly;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.read_only_left_property", !leftPageReadOnly, this.leftPageReadOnly);
    }
    
    public void setRightPageReadOnly(boolean rightPageReadOnly) {
        boolean old = this.rightPageReadOnly;
        this.rightPageReadOnly = rightPageReadOnly;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.read_only_right_property", !rightPageReadOnly, this.rightPageReadOnly);
    }
    
    public boolean leftPageReadOnly() {
        return leftPageReadOnly;
    }
    
    public boolean rightPageReadOnly() {
        return rightPageReadOnly;
    }
    
    public void setViewMode(EditorViewMode viewMode) {
        EditorViewMode oldMode = this.viewMode;
        this.viewMode = viewMode;
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.view_mode_property", oldMode, this.viewMode);
    }
    
    public EditorViewMode getViewMode() {
        return viewMode;
    }
    
    public void setDisplayGrid(boolean display) {
        boolean oldValue = this.displayGrid;
        this.displayGrid = display;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.display_grid_property", oldValue, this.displayGrid);
    }
    
    public boolean getDisplayGrid(){
        return displayGrid;
    }
    
    public void setLeftPage(BoxContainer currentPage) {
        BoxContainer oldPage = this.leftPage;
        this.leftPage = currentPage;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.left_page_property", oldPage, this.leftPage);
    }

    public void setRightPage(BoxContainer currentPage) {
        BoxContainer oldPage = this.rightPage;
        this.rightPage = currentPage;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.right_page_property", oldPage, this.rightPage);
    }
    
    public List<Box> getSelectionList() {
        return selection.getSelection();
    }
    
    /**
     * Adds a box only if it is not already selected. A non-Normal highlighter mode survives only
     * when a PortraitGroupBox or PictureBox becomes the first selected item. For example, in
     * Pinned mode with an empty selection, adding a PictureBox keeps Pinned. Adding any box to a
     * non-empty selection, or adding a plain box, switches to Normal first.
     */
    public void addToSelection(Box box) {

        List<Box> selected = selection.getSelection();
        
        // The membership check keeps duplicates out and keeps a repeat call from firing a size
        // event.
        if (!selected.contains(box)) {
            // The old size is captured before the mode switch and the select, so the event reports
            // the size before this addition.
            int oldSize = selected.size();

            if(box != null) {
                if((!(box instanceof PortraitGroupBox || box instanceof PictureBox) || this.getSelectionList().size() > 0) &&
                        !this.getHighlighterMode().equals(SelectionHighlighterMode.Normal)) {
                    // Automatically transition to normal edit mode for this new selection if the current mode is not the normal selection
                    setHighlighterMode(SelectionHighlighterMode.Normal);
                }
            }
            
            selection.select(box);
            
            // Fires after any selection_mode_property event raised by setHighlighterMode above, so
            // listeners see the mode change first.
            pcs.firePropertyChange("com.cyrolin.dorvevo.model.selection_size_property", oldSize, selection.getSelection().size());
        }
    }

    /**
     * Fires even when the box was not selected. The sizes are then equal, so PropertyChangeSupport
     * delivers nothing.
     */
    public void removeFromSelection(Box box) {
        int oldSize = this.selection.getSelection().size();
        
        selection.deselect(box);
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.selection_size_property", oldSize, selection.getSelection().size());
    }
    
    /**
     * Clearing an already empty selection fires no event, because old and new sizes are both zero.
     */
    public void clearSelection() {
        int oldSize = this.selection.getSelection().size();
        
        selection.clear();
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.selection_size_property", oldSize, selection.getSelection().size());
    }
    
    /**
     * The mode lives in the Selection object rather than a field here, so getHighlighterMode and
     * this setter both go through it.
     */
    public void setHighlighterMode(SelectionHighlighterMode selectionMode) {
        SelectionHighlighterMode oldMode = selection.getSelectionMode();
        
        selection.setSelectionMode(selectionMode);
        
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.selection_mode_property", oldMode, selection.getSelectionMode());
    }

    public SelectionHighlighterMode getHighlighterMode() {
        return selection.getSelectionMode();
    }

    /**
     * Add's a listener that will be notified when any property changes.
     * @param listener Listener to notify
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    
    /**
     * Add's a listener that will be notified when a specific property changes.
     * @param propertyName Property to listen for
     * @param listener Listener to notify
     */
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }
    
    /**
     * Removes the given listener from any property change list.
     * @param listener Listener to remote
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    
    /**
     * Removes the given listener from the given property change list.
     * @param propertyName Property listened for
     * @param listener Listener to remove
     */
    public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }
}
