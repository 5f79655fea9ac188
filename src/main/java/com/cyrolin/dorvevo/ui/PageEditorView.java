package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.BoxRendererZOrderComparator;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.RulerGuideOrientation;
import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.enumerations.SelectionOperation;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.Handle;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.render.print.BackgroundRenderer;
import com.cyrolin.dorvevo.render.print.BoxRenderer;
import com.cyrolin.dorvevo.render.print.DamagedBackgroundRenderer;
import com.cyrolin.dorvevo.render.print.PageNumberRenderer;
import com.cyrolin.dorvevo.render.print.PortraitGroupBoxRenderer;
import com.cyrolin.dorvevo.render.print.ShapeBoxRenderer;
import com.cyrolin.dorvevo.render.screen.BackgroundView;
import com.cyrolin.dorvevo.render.screen.CenterSpreadBackgroundView;
import com.cyrolin.dorvevo.render.screen.CoverBackgroundView;
import com.cyrolin.dorvevo.render.screen.DebugView;
import com.cyrolin.dorvevo.render.screen.PictureBoxView;
import com.cyrolin.dorvevo.render.screen.TextBoxView;
import com.cyrolin.dorvevo.render.screen.Viewable;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.BoxUtil;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.SelectionUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * This component displays both pages of a book. It does not do the actual
 * rendering, rather it obtains a Renderer for each piece of content and
 * allows the renderer to draw into a buffer. This Java2D component will draw
 * this buffer to the screen. This ensures that pages can be panned and
 * scaled very quickly (as long as they are in memory).
 *
 */
public class PageEditorView extends JComponent implements PropertyChangeListener
{

    private static final long serialVersionUID = -7761301234612762344L;
    /**
     * Color used to highlight the page margins
     */
    public static final Color MARGIN_COLOR = Color.LIGHT_GRAY.darker();
    /**
     * Color used to draw the bounding rectangle
     */
    public static final Color DRAG_BOX_COLOR = Color.BLACK;
    /**
     * Color used to highlight a selection.
     */
    public static final Color SELECTION_COLOR = Color.GREEN;
    /**
     * Color used to highlight a selection with an export caution.
     */
    public static final Color CAUTION_COLOR = Color.ORANGE;
    /**
     * Color used to highlight a selection with an export warning.
     */
    public static final Color WARNING_COLOR = Color.RED;
    /**
     * The color of the box around content within a box.
     */
    public static final Color CONTENT_BOX_COLOR = Color.CYAN;
    /**
     * The color of the selection box and handles in crop mode.
     */
    public static final Color CROP_BOX_COLOR = Color.BLUE;
    /**
     * Defines the maximum number of threads that will be used to render
     * content.
     */
    public static final int MAX_THREADS = Runtime.getRuntime().availableProcessors();
    /**
     * A reference to the model storing the state of this view
     */
    private PageEditorModel editor;
    /**
     * A reference to the attachment manager where content can be retrieved
     */
    private AttachmentManager manager;

    private ApplicationSettings appSettings;
    /**
     * The actual path used to draw the page margins. The path is drawn in
     * page units (usually 1/72 of an inch) so it must be scaled before
     * rendered to the screen. While not updated when the scale is updated,
     * the size is based on the page size so the path will need to be rebuilt
     * if the page size changes.
     */
    private GeneralPath margins = new GeneralPath();
    /**
     * The actual path used to draw the page guides. The path is drawn in
     * page units (usually 1/72 of an inch) so it must be scaled before
     * rendered to the screen. While not updated when the scale is updated,
     * the size is based on the page size so the path will need to be rebuilt
     * if the page size changes.
     */
    private GeneralPath rulerGuides = new GeneralPath();
    /**
     * The actual path defining the grid. The path is drawn in page units
     * (usually 1/72 of an inch) so it must be scaled before being displayed
     * in the scaled buffer.
     */
    private GeneralPath grid = new GeneralPath();
    /**
     * The image shown when the page (or panel) is set to read-only.
     */
    private BufferedImage lockedIcon = null;
    /**
     * The icon shown to draw the user attention when there is an export
     * caution.
     */
    private BufferedImage cautionIcon = null;
    /**
     * The icon shown to draw the user attention when there is an export
     * warning.
     */
    private BufferedImage warningIcon = null;
    /**
     * The current renderers for the left page of the spread (if it exists)
     */
    private List<BoxRenderer> leftRenderers = new LinkedList<>();
    /**
     * The viewable for the left page background (if it has one)
     */
    private Viewable leftBackgroundView;
    /**
     * The renderer used to draw the page number on the bottom of a left page
     */
    private PageNumberRenderer leftPageNumberRenderer;
    /**
     * The current renderers for the right page of the spread (if it exists)
     */
    private List<BoxRenderer> rightRenderers = new LinkedList<>();
    /**
     * The viewable for the right page background (if it has one)
     */
    private Viewable rightBackgroundView;
    /**
     * The renderer used to draw the page number on the bottom of a right page
     */
    private PageNumberRenderer rightPageNumberRenderer;
    /**
     * The zoomed buffer used when the component is redrawn
     */
    private BufferedImage buffer;
    /**
     * A semaphore protecting the dirty region.
     */
    private Semaphore dirtySem = new Semaphore(1);
    /**
     * The area that should be redrawn
     */
    private Area dirtyArea = new Area();
    /**
     * The thread pool used to pre-render content
     */
    private ViewableExecutor executor = new ViewableExecutor();
    /**
     * The number of completed tasks
     */
    private AtomicInteger completedTasks = new AtomicInteger(0);
    /**
     * The number of submitted tasks
     */
    private AtomicInteger submittedTasks = new AtomicInteger(0);
    /**
     * The tool used to log internal events
     */
    private Logger logger = Logger.getLogger(PageEditorView.class.getName());
    /**
     * The services used to find the container of a box.
     */
    private final PageEditorServices editorServices;

    /**
     * Creates the view and registers it as a listener on the editor model.
     *
     * @param editor            The editor model that this class will read
     * @param manager           The attachment manager used to retrieve content.
     * @param appSettings       The application settings.
     * @param editorServices    The services used to find the container of a box.
     */
    public PageEditorView(PageEditorModel editor, AttachmentManager manager, ApplicationSettings appSettings, PageEditorServices editorServices) {
        super();
        if (editor == null) {
            throw new NullPointerException("The editor argument can not be null.");
        }
        this.editor = editor;
        this.editor.addPropertyChangeListener(this);

        if (manager == null) {
            throw new NullPointerException("The manager argument can not be null.");
        }
        this.manager = manager;

        if (appSettings == null) {
            throw new NullPointerException("The appSettings argument can not be null.");
        }
        this.appSettings = appSettings;

        if (editorServices == null) {
            throw new NullPointerException("The editorServices argument can not be null.");
        }
        this.editorServices = editorServices;

        buildIcons();

        // We are doing things by hand
        super.setLayout(null);
        // The view paints through its own buffer, so Swing's double buffer would only add a copy.
        super.setDoubleBuffered(false);

        // The size is computed last because it reads the model and fills the paths and buffer, all
        // of which depend on the fields set above.
        updateSize();
    }

    /**
     * This component should take up all available space in a ScrollPane and
     * so the minimum size is a pair of pages at the current scale.
     *
     * @return The scaled size of this view.
     */
    @Override
    public Dimension getMinimumSize()
    {
        // All three sizes return the size set in updateSize, so a scroll pane lays out exactly the
        // scaled pages.
        return getSize();
    }

    /**
     * This component should take up all available space in a ScrollPane and
     * so the preferred size is a pair of pages at the current scale.
     *
     * @return The scaled size of this view.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return getSize();
    }

    /**
     * This component should take up all available space in a ScrollPane and
     * so the maximum size is a pair of pages at the current scale.
     *
     * @return The scaled size of this view.
     */
    @Override
    public Dimension getMaximumSize()
    {
        return getSize();
    }

    /**
     * This is updated, based on the current content of the PageEditorModel
     * whenever a Property Change event is received.
     *
     * @param event The event, including source and what was changed
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        Object source = event.getSource();

        // Only the model, pages, boxes and ruler guides register this view. Events from any other
        // source are ignored.
        if (source instanceof PageEditorModel) {
            pageEditorPropertyChanged(event);
        } else if (source instanceof BoxContainer) {
            pagePropertyChanged(event);
        } else if (source instanceof Box) {
            boxPropertyChanged(event);
        } else if (source instanceof RulerGuide) {
            rulerGuidePropertyChanged(event);
        }
    }

	/*
     * Core Methods
	 */

    /**
     * This buffers the contents of the pages, then draws the buffer onto the
     * component. The buffered image is static as the page is WYSIWYG.
     *
     * @param graphics The graphics context used to draw the page into a buffer.
     */
    @Override
    protected void paintComponent(Graphics graphics)
    {
        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        // If both pages are null there is no need to paint anything
        if (left != null || right != null) {

            // The clip covers the whole unscaled view in page units and is applied after scaling.
            // Each paint therefore refills the entire buffer, not just the damaged part.
            Area copiedArea = new Area(new Rectangle2D.Float(0, 0, getViewWidth(), getViewHeight()));
            double scale = editor.getScale();
            EditorViewMode mode = editor.getViewMode();
            Rectangle graphicsClip = graphics.getClipBounds();

            graphicsClip.x /= scale;
            graphicsClip.y /= scale;
            graphicsClip.width /= scale;
            graphicsClip.height /= scale;

            // Paint the pages into the buffer as we are intentionally
            // replacing the current buffer
            if (buffer != null && !copiedArea.isEmpty()) {
                // The buffer is null when the view has zero width or height. In that case only the
                // overlays below are drawn.
                Graphics2D bufferGraphics = buffer.createGraphics();

                // Scale, clip and turn on anti-aliasing
                bufferGraphics.scale(scale, scale);
                bufferGraphics.clip(copiedArea);
                bufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                bufferGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                // Paint the page white, paste on the background
                bufferGraphics.setColor(Color.WHITE);
                bufferGraphics.fill(copiedArea);
                drawBackground(bufferGraphics, mode);
                drawGrid(bufferGraphics);

                // Then paint the current page state
                drawPageContents(bufferGraphics, mode);
            }

            // Paint the buffer onto the component. We need to paint first
            // as changing the transform later seems to have some odd effects.
            // We clipped to only paint the buffer contents onto the
            // the offscreen buffer above. We are now going to expand that
            // sub-area so we need to clip to the current buffer aspect
            Dimension scaled = getScaledViewSize();
            int cX = 0;
            int cY = 0;
            int cW = scaled.width;
            int cH = scaled.height;

            // In the two-page modes with one page missing, only the present page is shown. A lone
            // right page starts one page width in.
            if (!mode.equals(EditorViewMode.SINGLE_PAGE) && (left == null)) {
                cX = PixelUtil.intRound(right.getWidth() * scale);
                cW = PixelUtil.intRound(right.getWidth() * scale);
                cH = PixelUtil.intRound(right.getHeight() * scale);
            } else if (!mode.equals(EditorViewMode.SINGLE_PAGE) && (right == null)) {
                cW = PixelUtil.intRound(left.getWidth() * scale);
                cH = PixelUtil.intRound(left.getHeight() * scale);
            }
            Shape savedClip = graphics.getClip();

            graphics.clipRect(cX, cY, cW, cH);
            // The buffer is already at screen scale, so it is copied unscaled at the origin.
            graphics.drawImage(buffer, 0, 0, null);

            // Now overlay the stuff that changes as we interact with the
            // content.
            AffineTransform savedTransform = ((Graphics2D) graphics).getTransform();

            ((Graphics2D) graphics).scale(scale, scale);
            // The overlays are drawn in page units on top of the buffer. They never enter the
            // buffer, so they are not part of the painted page content.
            drawRulerGuides((Graphics2D) graphics);
            drawMargins((Graphics2D) graphics);
            drawTemplateText((Graphics2D) graphics);
            drawDragHighlight((Graphics2D) graphics);
            drawSelectionHighlight((Graphics2D) graphics);
            drawSelectionLasso((Graphics2D) graphics);
            drawReadOnlyIcon((Graphics2D) graphics);

            ((Graphics2D) graphics).setTransform(savedTransform);
            graphics.setClip(savedClip);
        }
    }

	/*
     * Internal Painting Methods - comprise a fair amount of AWT code
	 */

    /**
     * Paint the page margins using the current scale.
     *
     * @param graphics The graphics object used to draw the margins.
     */
    private void drawMargins(Graphics2D graphics)
    {
        Color savedColor = graphics.getColor();
        Stroke savedStroke = graphics.getStroke();

        graphics.setColor(MARGIN_COLOR);
        // A stroke of 1/scale page units stays one screen pixel wide. For example, at scale 2 it
        // is 0.5 units.
        graphics.setStroke(new BasicStroke((float) (1.0 / editor.getScale())));
        graphics.draw(margins);
        graphics.setStroke(savedStroke);
        graphics.setColor(savedColor);
    }

    /**
     * Paint the cover template labels to the screen in a faint color.
     *
     * @param graphics The graphics object used to draw the template.
     */
    private void drawTemplateText(Graphics2D graphics)
    {
        BoxContainer page = editor.getLeftPage();

        if ((page != null) && (page instanceof Cover)) {

            Cover cover = (Cover) page;
            Color savedColor = graphics.getColor();
            Font savedFont = graphics.getFont();
            float pageWidth = getPageWidth();
            float pageHeight = getPageHeight();
            float scaledSpineLength = cover.getSpineLength();
            float scaledCrimpLength = cover.getCrimpLength();
            int edgeStrWidth;
            int edgeStrHeight;
            int spineStrWidth;
            int spineStrHeight;
            int crimpStrWidth;
            int crimpStrHeight;

            graphics.setColor(MARGIN_COLOR);
            // The 11 point size is in page units, so the labels grow and shrink with the zoom.
            graphics.setFont(savedFont.deriveFont(11.0f));

            String edgeStr = "Cover Edge";
            edgeStrWidth = (int) Math.ceil(graphics.getFontMetrics().getStringBounds(edgeStr, graphics).getWidth());
            edgeStrHeight = (int) Math.ceil(graphics.getFontMetrics().getStringBounds(edgeStr, graphics).getHeight());

            float tempX = edgeStrHeight / 2.0f;
            float tempY = (pageHeight - edgeStrWidth) / 2.0f;
            float x = tempX;
            float y = tempY;

            // Rotating a quarter turn about the anchor makes the labels read down the page. In the
            // rotated frame, decreasing y moves to the right on screen.
            graphics.rotate(Math.PI / 2.0, x, y);
            graphics.drawString(edgeStr, x, y);
            // This step places the second edge label against the right edge, one and a half label
            // heights in from the page width.
            y -= pageWidth - (edgeStrHeight * 1.5f);
            graphics.drawString(edgeStr, x, y);

            // View the spine text and crimp text
            Binding binding = cover.getTemplate().getBinding();

            if (Binding.SOFT_PERFECT_BOUND.equals(binding)
                    || Binding.STANDARD_HARD_COVER.equals(binding)
                    || Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {

                String spineStr = "Spine";
                spineStrWidth = (int) Math.ceil(graphics.getFontMetrics().getStringBounds(spineStr, graphics).getWidth());
                spineStrHeight = (int) Math.ceil(graphics.getFontMetrics().getStringBounds(spineStr, graphics).getHeight());
                x += (edgeStrWidth - spineStrWidth) / 2.0f;
                // The spine label is centered between the two edge labels and shifted by half its
                // own height.
                y += ((pageWidth - (spineStrHeight / 2.0f)) - edgeStrHeight) / 2.0f;
                graphics.drawString(spineStr, x, y);

                if (Binding.STANDARD_HARD_COVER.equals(binding) || Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {

                    String crimpStr = "Crimp";
                    crimpStrWidth = (int) Math.ceil(graphics.getFontMetrics().getStringBounds(crimpStr, graphics).getWidth());
                    crimpStrHeight = (int) Math.ceil(graphics.getFontMetrics().getStringBounds(crimpStr, graphics).getHeight());
                    x += (spineStrWidth - crimpStrWidth) / 2.0f;
                    // The crimp labels sit half of spine plus crimp on either side of the spine
                    // label.
                    y += (scaledSpineLength + scaledCrimpLength) / 2.0f;
                    graphics.drawString(crimpStr, x, y);
                    y -= scaledSpineLength + scaledCrimpLength;
                    graphics.drawString(crimpStr, x, y);
                }
            }

            // The rotation is undone about the same anchor, so the transform returns to what it
            // was before the labels.
            graphics.rotate(-(Math.PI / 2.0), tempX, tempY);
            graphics.setColor(savedColor);
            graphics.setFont(savedFont);
        }
    }

    /**
     * Draw a grid over the page (if one is to be displayed)
     *
     * @param graphics The graphics object used draw the grid (if enabled)
     */
    private void drawGrid(Graphics2D graphics)
    {
        if (editor.getDisplayGrid()) {
            Color savedColor = graphics.getColor();
            Stroke savedStroke = graphics.getStroke();

            graphics.setColor(editor.getGridColor());
            graphics.setStroke(new BasicStroke((float) (1.0 / editor.getScale())));
            graphics.draw(grid);
            graphics.setStroke(savedStroke);
            graphics.setColor(savedColor);
        }
    }

    /**
     * Draw a highlight showing where a panel will "land" if the user were to
     * drop it at this position. Currently draws nothing.
     *
     * @param graphics The 2D graphics used to paint a drag highlight around
     *                 a panel when it is being moved within the view.
     */
    private void drawDragHighlight(Graphics2D graphics)
    {

    }

    /**
     * An object selection includes a box around all selected objects.
     * This is typically drawn in highly visible colors. When objects are
     * pinned, the pinning box is also drawn.
     *
     * @param graphics The graphics object used to draw the selection box.
     */
    private void drawSelectionHighlight(Graphics2D graphics)
    {
        assert (editor != null);
        assert (graphics != null);

        List<Box> selection = editor.getSelectionList();
        SelectionHighlighterMode mode = editor.getHighlighterMode();
        Shape savedClip = graphics.getClip();
        Color savedColor = graphics.getColor();
        Stroke savedStroke = graphics.getStroke();
        AffineTransform savedTransform = graphics.getTransform();
        Rectangle2D selectionBounds = SelectionUtil.getSelectionBounds(editor);

        /*
         * Rotate the highlight to match the selection.
         */
        graphics.setStroke(new BasicStroke((float) (1.0 / editor.getScale())));
        // The whole highlight is rotated about the selection center, so the bounds, icons and
        // handles all line up with the rotated selection.
        graphics.rotate(Math.toRadians(SelectionUtil.getSelectionRotation(selection)),
                selectionBounds.getCenterX(), selectionBounds.getCenterY());

        // Cropping mode shows the content extremes
        if (mode.equals(SelectionHighlighterMode.Crop)
                && (selection.size() == 1)
                && (selection.get(0) instanceof PictureBox)) {
            graphics.setColor(CONTENT_BOX_COLOR);
            graphics.draw(BoxUtil.getContentBounds(editor, selection.get(0)));
        }

        // Paint a box in a color based upon the export status of the first
        // selected box. The status defaults to OK.
        ExportStatus status = ExportStatus.OK;

        // Only the first selected box decides the status. It stays OK when that box's container
        // cannot be found.
        if (!editor.getSelectionList().isEmpty()) {
            Box box = editor.getSelectionList().get(0);
            BoxContainer container = editorServices.getContainerForBox(box);

            if (container != null) {
                status = container.getExportWarnings().get(box).getStatus();
            }
        }
        graphics.setColor(getSelectionColor(status));
        graphics.draw(selectionBounds);

        // Pinned mode shows the mount bounds
        if (mode.equals(SelectionHighlighterMode.Pinned)
                && (selection.size() == 1)
                && (selection.get(0) instanceof PictureBox)) {
            graphics.setColor(CONTENT_BOX_COLOR);
            graphics.draw(BoxUtil.getContentBounds(editor, selection.get(0)));
        }
        // If we have only one selected box and the export status is
        // caution or warning, draw a little symbol on each corner Re-use
        // the rotated brush to paint the square and so forth here.

        drawExportIcons(graphics, status);

        // Draw the active selection handles.
        drawHandles(graphics, status);

        // Restore the graphics state.
        graphics.setTransform(savedTransform);
        graphics.setStroke(savedStroke);
        graphics.setColor(savedColor);
        graphics.setClip(savedClip);
    }

    private Color getSelectionColor(ExportStatus status)
    {
        Color color;

        // In crop mode the highlight is always the crop color, whatever the export status.
        if (editor.getHighlighterMode().equals(SelectionHighlighterMode.Crop)) {
            color = CROP_BOX_COLOR;
        } else {
            color = SELECTION_COLOR;

            // Status colors apply only to a single selected box. A multiple selection always uses
            // the normal color.
            if (editor.getSelectionList().size() == 1) {
                switch (status) {
                    case OK:
                        color = SELECTION_COLOR;
                        break;

                    case CAUTION:
                        color = CAUTION_COLOR;
                        break;

                    case WARNING:
                        color = WARNING_COLOR;
                        break;
                    default:
                        break;
                }
            }
        }
        return color;
    }


    private void drawExportIcons(Graphics2D graphics, ExportStatus status)
    {

        BufferedImage statusImage = null;

        if (editor.getSelectionList().size() == 1) {
            switch (status) {
                case CAUTION:
                    statusImage = cautionIcon;
                    break;
                case WARNING:
                    statusImage = warningIcon;
                    break;
                default:
                    break;
            }
        }

        if (statusImage != null) {
            Rectangle2D bounds = SelectionUtil.getSelectionBounds(editor);
            int width = statusImage.getWidth(null);
            int height = statusImage.getHeight(null);
            // Each icon is inset 5 units from its corner. For example, bounds 100 to 200 with a 16
            // unit icon place the icons at x 105 and 179.
            int minX = PixelUtil.intRound(bounds.getMinX()) + 5;
            int minY = PixelUtil.intRound(bounds.getMinY()) + 5;
            int maxX = PixelUtil.intRound(bounds.getMaxX()) - 5;
            int maxY = PixelUtil.intRound(bounds.getMaxY()) - 5;

            graphics.drawImage(statusImage, minX, minY, null);
            graphics.drawImage(statusImage, minX, maxY - height, null);
            graphics.drawImage(statusImage, maxX - width, minY, null);
            graphics.drawImage(statusImage, maxX - width, maxY - height, null);
        }
    }


    private void drawHandles(Graphics2D graphics, ExportStatus status)
    {
        Handle[] handles = editor.getSelectionHandles();
        boolean[] activeHandles = editor.getActiveHandles();
        Color savedColor = graphics.getColor();
        Stroke savedStroke = graphics.getStroke();

        graphics.setColor(getHandleColor(status));

        graphics.setStroke(new BasicStroke((float) (1.0 / editor.getScale())));

        // First draw a line from the rotation handle to handle 1 if the
        // rotation handle is active. Handles are 9pt squares.
        if (activeHandles[8]) {
            // The handle array must have at least nine entries, with index 8 the rotation handle.
            // The connector runs from half a handle width into handle 8 down to the center height
            // of handle 1. At scale 1 that offset is floor(4.5) = 4 units.
            float rX1 = (float) (handles[8].getBounds().getMinX()
                    + Math.floor((9.0 / editor.getScale()) / 2.0));
            float rY1 = (float) Math.floor(handles[8].getBounds().getCenterY());
            float rY2 = (float) Math.floor(handles[1].getBounds().getCenterY());

            graphics.draw(new Line2D.Float(rX1, rY1, rX1, rY2));
            graphics.fill(handles[8].getBounds());
        }

        // The even handles are drawn when the first group is active.
        if (activeHandles[0]) {
            graphics.fill(handles[0].getBounds());
            graphics.fill(handles[2].getBounds());
            graphics.fill(handles[4].getBounds());
            graphics.fill(handles[6].getBounds());
        }

        // The odd handles are drawn when the second group is active.
        if (activeHandles[1]) {
            graphics.fill(handles[1].getBounds());
            graphics.fill(handles[3].getBounds());
            graphics.fill(handles[5].getBounds());
            graphics.fill(handles[7].getBounds());
        }
        graphics.setStroke(savedStroke);
        graphics.setColor(savedColor);
    }

    private Color getHandleColor(ExportStatus status)
    {
        Color color;

        // In pinned mode the handles use the content color, while the box outline still follows
        // the export status.
        if (editor.getHighlighterMode().equals(SelectionHighlighterMode.Crop)) {
            color = CROP_BOX_COLOR;
        } else if (editor.getHighlighterMode().equals(SelectionHighlighterMode.Pinned)) {
            color = CONTENT_BOX_COLOR;
        } else {
            color = SELECTION_COLOR;

            if (editor.getSelectionList().size() == 1) {
                switch (status) {
                    case OK:
                        color = SELECTION_COLOR;
                        break;

                    case CAUTION:
                        color = CAUTION_COLOR;
                        break;

                    case WARNING:
                        color = WARNING_COLOR;
                        break;
                    default:
                        break;
                }
            }
        }
        return color;
    }

    /**
     * Box cropping is very different than normal editing. It has it's own
     * set of sub-cases. Turn the rotation, resize and aspect ratio handles
     * on or off depending on the highlighter mode and the selection.
     */
    private void setActiveHandles()
    {
        List<Box> selection = editor.getSelectionList();
        SelectionHighlighterMode mode = editor.getHighlighterMode();

        // Resize starts active so every branch begins from a known state. The crop branch leaves
        // rotation and aspect ratio as they were.
        editor.setResizeHandlesActive(true);

        // If we are in any mode other than normal with a single box that is
        // not a picture, turn off a lot of editing.
        if (!mode.equals(SelectionHighlighterMode.Normal)
                && (selection.size() == 1)
                && !(selection.get(0) instanceof PictureBox)) {
            // In crop or pinned mode, a single box that is not a picture loses rotation, resize
            // and aspect ratio handles.
            editor.setRotationHandleActive(false);
            editor.setResizeHandlesActive(false);
            editor.setAspectRatioResizeHandlesActive(false);
        } // If you are cropping a photo the resize handles become active
        else if (mode.equals(SelectionHighlighterMode.Crop)
                && (selection.size() == 1)
                && (selection.get(0) instanceof PictureBox)) {
            editor.setResizeHandlesActive(true);
        } else {
            editor.setRotationHandleActive(SelectionUtil.selectionAllowsRotation(selection));
            editor.setResizeHandlesActive(SelectionUtil.selectionAllowsResizing(selection));
            // The aspect ratio handles are active only when the selection does not already keep
            // its aspect ratio.
            editor.setAspectRatioResizeHandlesActive(!SelectionUtil.selectionMaintainsAspectRatio(selection));
        }
    }

    /**
     * If a lasso selection is in progress, draw the bounding box on the screen
     *
     * @param graphics The graphics object used to draw the dragging box.
     */
    private void drawSelectionLasso(Graphics2D graphics)
    {
        if (editor.getCurrentOperation().equals(SelectionOperation.Drag)) {
            Color savedColor = graphics.getColor();
            Stroke savedStroke = graphics.getStroke();

            graphics.setColor(DRAG_BOX_COLOR);
            // The dash array is in page units, so the 2 unit dashes lengthen as the zoom grows.
            graphics.setStroke(new BasicStroke((float) (1.0 / editor.getScale()),
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 0, new float[]{2}, 0));
            graphics.draw(editor.getDragBounds());
            graphics.setStroke(savedStroke);
            graphics.setColor(savedColor);
        }
    }

    /**
     * Obtain each of the icons from the resources.
     */
    private void buildIcons()
    {
        DorveVoResources resources = new DorveVoResources();

        lockedIcon = resources.getImage(DorveVoResources.DorveVoIcon.Locked, DorveVoResources.IconSize.Large);
        cautionIcon = resources.getImage(DorveVoResources.DorveVoIcon.Caution, DorveVoResources.IconSize.Small);
        warningIcon = resources.getImage(DorveVoResources.DorveVoIcon.Stop, DorveVoResources.IconSize.Small);
    }

    /**
     * If the page is locked, overlay an icon at the top and bottom of
     * each locked page.
     */
    private void drawReadOnlyIcon(Graphics2D graphics)
    {
        Color savedColor = graphics.getColor();
        Shape savedClip = graphics.getClip();

        if ((editor.getLeftPage() != null) && (editor.leftPageReadOnly())) {
            BoxContainer left = editor.getLeftPage();

            // The icons are placed in page units 2 in from the side and 4 from the top or bottom
            // edge.
            graphics.drawImage(lockedIcon, 2, 4,  // position
                    lockedIcon.getWidth(), lockedIcon.getHeight(), // scaling
                    this); // ImageObserver
            graphics.drawImage(lockedIcon, 2,
                    PixelUtil.intRound(left.getHeight() - lockedIcon.getHeight() - 4.0f),
                    lockedIcon.getWidth(), lockedIcon.getHeight(),
                    this);
        }

        if ((editor.getRightPage() != null) && (editor.rightPageReadOnly())) {
            BoxContainer right = editor.getRightPage();

            // The right page's icons are measured from twice the right page width, which treats
            // that page as starting one page width in.
            graphics.drawImage(lockedIcon,
                    PixelUtil.intRound((right.getWidth() * 2.0f) - lockedIcon.getWidth() - 2.0f), 4,
                    lockedIcon.getWidth(), lockedIcon.getHeight(), this);
            graphics.drawImage(lockedIcon,
                    PixelUtil.intRound((right.getWidth() * 2.0f) - lockedIcon.getWidth() - 2),
                    PixelUtil.intRound(right.getHeight() - lockedIcon.getHeight() - 4.0f),
                    lockedIcon.getWidth(), lockedIcon.getHeight(), this);
        }
        graphics.setClip(savedClip);
        graphics.setColor(savedColor);
    }

	/*
     * Internal Maintenance Methods
	 */

    /**
     * Rebuild the grid, margins, guides and buffer for the current pages
     * and scale, then resize the component.
     */
    private void updateSize()
    {
        Dimension size = getScaledViewSize();

        // The paths are rebuilt before the buffer because all of them come from the current page
        // size. Resizing the buffer also dirties the whole view.
        buildGrid();
        buildMargin();
        buildRulerGuides();
        buildBuffer(size);

        super.setSize(size);
    }

    /**
     * Compute the current size of the view (once scaled).
     *
     * @return The current size of the view (once scaled).
     */
    private Dimension getScaledViewSize()
    {
        assert (editor != null);
        return new Dimension(PixelUtil.intRound(getViewWidth() * editor.getScale()),
                PixelUtil.intRound(getViewHeight() * editor.getScale()));
    }

    /**
     * Compute the current width of the view (without scaling).
     *
     * @return The current width of the view (without scaling).
     */
    private float getViewWidth()
    {
        assert (editor != null);

        // The width is the page width times the number of pages to be seen.
        float w = getPageWidth();
        EditorViewMode mode = editor.getViewMode();

        // SINGLE_PAGE and any other mode show one page width.
        if (mode.equals(EditorViewMode.TWO_PAGE) || mode.equals(EditorViewMode.TWO_PAGE_SPREAD)) {
            w *= 2.0f;
        }
        return w;
    }

    /**
     * Compute the current height of the view (without scaling).
     *
     * @return The current height of the view (without scaling).
     */
    private float getViewHeight()
    {
        assert (editor != null);
        return getPageHeight();
    }

    /*
     * Internal Methods
	 */

    /**
     * Configure the grid for the pages that are to be displayed.
     * The path is drawn in page units (usually 1/72 of an inch) so it must
     * be scaled before it is rendered to the screen. The size is based on
     * the page size so the path will need to be rebuilt if the page size
     * changes.
     */
    private void buildGrid()
    {
        // With no pages both sizes are 0, and the grid is left empty apart from the lines past the
        // edge.
        float width = getViewWidth();
        float height = getViewHeight();
        // Compute the spacing between grid lines in page units
        float increment = 72.0f / editor.getGridPointsPerInch();
        // Extend the grid one increment past the view
        float xEnd = ((float) (Math.ceil(width / increment) + 1.0)) * increment;
        // The end is rounded up one step past the view. For example, width 612 at 4 lines per inch
        // gives an increment of 18 and an end of 35 * 18 = 630, with lines at 18 through 630.
        float yEnd = ((float) (Math.ceil(height / increment) + 1.0)) * increment;

        // The lines start at one increment, so none is drawn along the top or left edge.
        grid.reset();

        // Create the grid points
        for(float x = increment; x <= xEnd; x += increment) {
            grid.moveTo(x, 0);
            grid.lineTo(x, height);
        }

        for(float y = increment; y <= yEnd; y += increment) {
            grid.moveTo(0, y);
            grid.lineTo(width, y);
        }
    }

    /**
     * Ruler guides that are not publishable. The guides are defined by
     * location in the page space. Therefore they correctly ajust their
     * position on the screen without much work.
     */
    private void buildRulerGuides()
    {
        rulerGuides.reset();

        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        if (left != null) {

            List<RulerGuide> guides = left.getGuides();

            if (guides.size() > 0) {

                for(RulerGuide guide : guides) {
                    RulerGuideOrientation orientation = guide.getOrientation();
                    float location = guide.getLocation();

                    if (orientation.equals(RulerGuideOrientation.HORIZONTAL)) {
                        rulerGuides.moveTo(0, location);
                        rulerGuides.lineTo(getPageWidth(), location);
                    } else if (orientation.equals(RulerGuideOrientation.VERTICAL)) {
                        rulerGuides.moveTo(location, 0);
                        rulerGuides.lineTo(location, getPageHeight());
                    }
                }
            }
        }

        if (right != null) {
            List<RulerGuide> guides = right.getGuides();

            if (guides.size() > 0) {

                for(RulerGuide guide : guides) {
                    RulerGuideOrientation orientation = guide.getOrientation();
                    float location = guide.getLocation();

                    if (orientation.equals(RulerGuideOrientation.HORIZONTAL)) {
                        // Right page guides are stored in that page's own coordinates and are
                        // shifted by the page width.
                        rulerGuides.moveTo(getPageWidth(), location);
                        rulerGuides.lineTo(getPageWidth() * 2, location);
                    } else if (orientation.equals(RulerGuideOrientation.VERTICAL)) {
                        rulerGuides.moveTo(location + getPageWidth(), 0);
                        rulerGuides.lineTo(location + getPageWidth(), getPageHeight());
                    }
                }
            }
        }
    }

    /**
     * To support layout, display the page margins on the screen.
     * The path is drawn in page units (usually 1/72 of an inch) so it must
     * be scaled before it is rendered to the screen. The size is based on
     * the page size so the path will need to be rebuilt if the page size
     * changes.
     */
    private void buildMargin()
    {
        margins.reset();

        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        float margin = 36.0f;
        float pageWidth = getPageWidth();
        float pageHeight = getPageHeight();

        // A cover gets no single margin box; its margins are split around the spine below.
        if ((left != null) && !(left instanceof Cover)) {
            margins.moveTo(margin, margin);
            margins.lineTo(pageWidth - margin, margin);
            margins.lineTo(pageWidth - margin, pageHeight - margin);
            margins.lineTo(margin, pageHeight - margin);
            margins.lineTo(margin, margin);
        }

        // The right page is assumed to start exactly one page width in, which is the left page
        // width when both pages are present.
        float rightPageOffset = getPageWidth();

        if (right != null) {
            margins.moveTo(rightPageOffset + margin, margin);
            margins.lineTo(rightPageOffset + pageWidth - margin, margin);
            margins.lineTo(rightPageOffset + pageWidth - margin, pageHeight - margin);
            margins.lineTo(rightPageOffset + margin, pageHeight - margin);
            margins.lineTo(rightPageOffset + margin, margin);
        }

        // If a center spread is enabled, mark the gutter on each side of
        // the center.
        if (editor.getViewMode().equals(EditorViewMode.TWO_PAGE_SPREAD)) {
            float scaledGutter = 18.0f; // 0.25 * 72
            float x = pageWidth - scaledGutter;

            drawDashedVerticalLine(x, pageHeight);
            x = rightPageOffset + scaledGutter;
            drawDashedVerticalLine(x, pageHeight);
        }

        BoxContainer page = editor.getLeftPage();

        if ((page != null) && (page instanceof Cover)) {
            Cover cover = (Cover) page;
            float scaledSpineLength = cover.getSpineLength();
            float scaledCrimpLength = cover.getCrimpLength();
            CoverTemplate template = cover.getTemplate();

            // For covers that are not hard covers, each panel gets its own margin box, inset from
            // the spine edges, plus dashed spine lines. For example, width 1300 and spine 50 put
            // the spine at 625 to 675 and the left box's right side at 589.
            if (!Binding.STANDARD_HARD_COVER.equals(template.getBinding())
                    && !Binding.SMYTH_SEWN_HARD_COVER.equals(template.getBinding())) {
                margins.moveTo(margin, margin);
                margins.lineTo(((pageWidth - scaledSpineLength) / 2.0f) - margin, margin);
                margins.lineTo(((pageWidth - scaledSpineLength) / 2.0f) - margin, pageHeight - margin);
                margins.lineTo(margin, pageHeight - margin);
                margins.lineTo(margin, margin);

                margins.moveTo(((pageWidth + scaledSpineLength) / 2.0f) + margin, margin);
                margins.lineTo(pageWidth - margin, margin);
                margins.lineTo(pageWidth - margin, pageHeight - margin);
                margins.lineTo(((pageWidth + scaledSpineLength) / 2.0f) + margin, pageHeight - margin);
                margins.lineTo(((pageWidth + scaledSpineLength) / 2.0f) + margin, margin);

                float x = (pageWidth - scaledSpineLength) / 2.0f;

                drawDashedVerticalLine(x, pageHeight);
                x = (pageWidth + scaledSpineLength) / 2.0f;
                drawDashedVerticalLine(x, pageHeight);

            } else {
                // Hard covers get no margin boxes, only dashed lines at each spine edge and one
                // crimp length further out on each side.
                float x = (pageWidth - scaledSpineLength) / 2.0f;

                drawDashedVerticalLine(x, pageHeight);
                x -= scaledCrimpLength;
                drawDashedVerticalLine(x, pageHeight);

                x = (pageWidth + scaledSpineLength) / 2.0f;
                drawDashedVerticalLine(x, pageHeight);
                x += scaledCrimpLength;
                drawDashedVerticalLine(x, pageHeight);
            }
        }
    }

    /**
     * Draw a dashed vertical line.
     *
     * @param x      The x-coordinate of the line to draw
     * @param height The height, used to step along the vertical.
     */
    private void drawDashedVerticalLine(float x, float height)
    {
        int y = 0;
        // The dashes are 9 units long with 9 unit gaps. For example, height 20 gives 0 to 9 and
        // then 18 to 27, so the last dash can run past the page.
        int increment = 9;

        while (y < height) {
            margins.moveTo(x, y);
            margins.lineTo(x, y += increment);
            y += increment;
        }
    }

    /**
     * When the content in the editor changes, correspondingly update the
     * editor that uses it. It is here that you define the mapping of which
     * editor state changes when a model property changes.
     *
     * @param event The event passed from the PageEditorModel describing the change.
     */
    private void pageEditorPropertyChanged(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();

        // If the left page of the spread is being changed, remove the
        // current listener (if there is one). Then retrieve an iterator
        // over the contents of the page and add a listener to each box.
        if (property.equals("com.cyrolin.dorvevo.model.left_page_property")) {
            // The old and new pages come from the event, so the listeners being removed are the
            // ones on the page that was actually displayed.
            updateDisplayedPage(EditorLocation.LEFT, (BoxContainer) event.getOldValue(),
                    (BoxContainer) event.getNewValue());
            // The size is rebuilt after the page swap because the view size, paths and buffer all
            // depend on the page now shown.
            updateSize();
            repaint();
        } // Do the same for the right page
        else if (property.equals("com.cyrolin.dorvevo.model.right_page_property")) {
            updateDisplayedPage(EditorLocation.RIGHT, (BoxContainer) event.getOldValue(),
                    (BoxContainer) event.getNewValue());
            updateSize();
            repaint();
        } // Select Print Quality mode we need to manually repaint
        else if (property.equals("com.cyrolin.dorvevo.model.print_quality_property")) {
            BoxContainer left = editor.getLeftPage();

            // Passing the same page as old and new tears down and rebuilds every renderer and
            // background, so they are recreated at the new print quality.
            updateDisplayedPage(EditorLocation.LEFT, left, left);

            BoxContainer right = editor.getRightPage();

            updateDisplayedPage(EditorLocation.RIGHT, right, right);
            repaint();
        } // If the scale property, update the size
        else if (property.equals("com.cyrolin.dorvevo.model.scale_property")) {
            updateSize();
            repaint();
        } // If the view mode is changed, update the size and repaint
        else if (property.equals("com.cyrolin.dorvevo.model.view_mode_property")) {
            updateSize();
            repaint();
        } // If the cursor change property is changed, update the cursor
        else if (property.equals("com.cyrolin.dorvevo.model.cursor_change_property")) {
            setCursor((Cursor) event.getNewValue());
        } // When the selection size changes show the handles. Redraw any
        // area that the previous handles could have covered
        else if (property.equals("com.cyrolin.dorvevo.model.selection_size_property")) {
            setActiveHandles();
            // The old handles could have been anywhere, so the whole view is dirtied instead of
            // just the new selection.
            markDirtyArea(0, 0, getViewWidth(), getViewHeight());
            repaint();
        } // When the selection mode changes, paint the new highlight
        // over the selection
        else if (property.equals("com.cyrolin.dorvevo.model.selection_mode_property")) {
            setActiveHandles();
            repaint();
        } else {
            repaint();
        }
    }

    /**
     * When the content inside the page changes, cause editor that display
     * it to change as well. It is here that you define the mapping of which
     * editor change when the page property changes change.
     *
     * @param event The event passed from the BoxContainer describing the change.
     */
    private void pagePropertyChanged(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();
        BoxContainer source = (BoxContainer) event.getSource();

        if (property.equals("com.cyrolin.dorvevo.model.page_number_property")) {
            // Page number changes need no update here.
        } // If the size of a page is changed it should redraw the page
        else if (property.equals("com.cyrolin.dorvevo.model.page_size_property")) {
            updateSize();
            repaint();
        } // A new cover template changes the size of the cover.
        else if (property.equals("com.cyrolin.dorvevo.model.cover_template_property")) {
            updateSize();
            repaint();
        } // If the content in a page changes, add a listener to each added
        // Box to watch for when it is changed. Also prevent the former
        // left page listener to continue to get board content changes.
        // All of this is taken care of by updating the page that is
        // currently being viewed
        else if (property.equals("com.cyrolin.dorvevo.model.page_content_property")) {

            // Pages that are not on screen are ignored. Using the same page as old and new
            // rebuilds its renderers and listeners from its current contents.
            switch (getLocationForPage(source)) {
                case LEFT:
                    updateDisplayedPage(EditorLocation.LEFT, source, source);
                    break;

                case RIGHT:
                    updateDisplayedPage(EditorLocation.RIGHT, source, source);
                    break;
                case NONE:
                    break;
            }
        } // If the page content size changes and that affects the shown item
        // that item needs to be redrawn as well.
        else if (property.equals("com.cyrolin.dorvevo.model.page_content_size_property")) {

            switch (getLocationForPage(source)) {
                case LEFT:
                    // Renderers are updated in place: removed boxes are dropped first, then new
                    // boxes are added, and existing renderers keep their prepared content.
                    removeUnusedBoxRenderersForPage(source, leftRenderers);
                    getBoxRenderersForPage(source, leftRenderers);
                    repaint();
                    break;

                case RIGHT:
                    removeUnusedBoxRenderersForPage(source, rightRenderers);
                    getBoxRenderersForPage(source, rightRenderers);
                    repaint();
                    break;
                case NONE:
                    break;
            }
        } // Changing the page background requires that the background
        // be retrieved from the AttachmentManager and displayed.
        else if (property.equals("com.cyrolin.dorvevo.model.page_background_property")) {
            // A null new value means the background was removed.
            changeBackground(source, event.getNewValue() == null);
        } // Guides allow the repositioning of ruler guides
        else if (property.equals("com.cyrolin.dorvevo.model.guides_size_property")) {
            // Update the guide listeners, these can be in the left
            // or the right and it is safest to re-register
            BoxContainer left = editor.getLeftPage();
            BoxContainer right = editor.getRightPage();

            if (left != null) {
                for(RulerGuide rg : left.getGuides()) {
                    // Removing before adding leaves each guide with exactly one registration,
                    // whether or not it was already watched.
                    rg.removePropertyChangeListener(this);
                    rg.addPropertyChangeListener(this);
                }
            }
            if (right != null) {
                for(RulerGuide rg : right.getGuides()) {
                    rg.removePropertyChangeListener(this);
                    rg.addPropertyChangeListener(this);
                }
            }

            updateSize();
            repaint();
        }
    }

    public enum EditorLocation { NONE, LEFT, RIGHT }

    /**
     * Based on the passed page, returns whether the page is to be shown
     * on the left or on the right. Note that the view mode can not exclude
     * the problem of a page being in the left side, but lands on the right.
     *
     * @param page The page in question
     * @return The enumeration describing where the page should show.
     */
    private EditorLocation getLocationForPage(BoxContainer page)
    {
        assert (page != null);
        EditorLocation location = EditorLocation.NONE;

        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        // Pages are matched by handle equality, not by reference. A page that is neither shown
        // page maps to NONE.
        if ((left != null) && left.getHandle().equals(page.getHandle())) {
            location = EditorLocation.LEFT;
        } else if ((right != null) && right.getHandle().equals(page.getHandle())) {
            location = EditorLocation.RIGHT;
        }
        return location;
    }

    /**
     * Whenever a box property changes, mark a small area as dirty. This
     * area represents the possible highlight the could show the content
     * if this content were selected or until it is no longer selected.
     * Try not to allow any region outside the changed portion of the content.
     *
     * @param event The event describing what property changed.
     */
    private void boxPropertyChanged(PropertyChangeEvent event)
    {
        Box b = (Box) event.getSource();
        Object oldValue = event.getOldValue();
        Object newValue = event.getNewValue();
        String property = event.getPropertyName();

        if ("com.cyrolin.dorvevo.model.x_property".equals(property)) {
            // The x, y, width and height events must carry Float old and new values. The
            // difference is the move or resize, which addDirtyRegion uses to recover the old
            // bounds.
            float dx = ((Float) newValue) - ((Float) oldValue);
            addDirtyRegion(b, dx, 0.0f, 0.0f, 0.0f);
            repaint();
        } else if ("com.cyrolin.dorvevo.model.y_property".equals(property)) {
            float dy = ((Float) newValue) - ((Float) oldValue);
            addDirtyRegion(b, 0.0f, dy, 0.0f, 0.0f);
            repaint();
        } else if ("com.cyrolin.dorvevo.model.width_property".equals(property)) {
            float dw = ((Float) newValue) - ((Float) oldValue);
            addDirtyRegion(b, 0.0f, 0.0f, dw, 0.0f);
            repaint();
        } else if ("com.cyrolin.dorvevo.model.height_property".equals(property)) {
            float dh = ((Float) newValue) - ((Float) oldValue);
            addDirtyRegion(b, 0.0f, 0.0f, 0.0f, dh);
            repaint();
        } // If the z property changes then we must repaint the entire page.
        // We could likely right now try to see if the box z order is
        // changing within the page.
        else if (property.equals("com.cyrolin.dorvevo.model.z_property")) {
            // A z change can reorder any overlapping boxes. Both lists are re-sorted because
            // drawPageContents depends on ascending z, and the whole view is dirtied.
            Collections.sort(leftRenderers, new BoxRendererZOrderComparator());
            Collections.sort(rightRenderers, new BoxRendererZOrderComparator());
            markDirtyArea(0, 0, getViewWidth(), getViewHeight());
            repaint();
        } // If the change is to the portrait group box, it the image will be
        // identical, but something else about how it displays changes.
        else {
            // This is an exact class test, so subclasses of PortraitGroupBox take the plain
            // dirty-region path. The group's renderer is replaced because its cached display no
            // longer matches the box.
            if (PortraitGroupBox.class.equals(b.getClass())) {
                redrawPortraitGroup((PortraitGroupBox) b);
            } else {
                addDirtyRegion(b, 0, 0, 0, 0);
            }
            repaint();
        }
    }

    /**
     * Mark the areas covered by the box before and after a change as dirty.
     *
     * @param box The box that changed
     * @param dx  The change in x
     * @param dy  The change in y
     * @param dw  The change in width
     * @param dh  The change in height
     */
    private void addDirtyRegion(Box box, float dx, float dy, float dw, float dh)
    {
        // Dirty areas are in page units across the whole view. For example, a box at x=10, y=20,
        // 30x40 with no stroke, moved by dx=5, gives half-diagonal ceil(hypot(15, 20)) = 25 and
        // center (25, 40). That marks the square (0, 15, 50, 50) now and (-5, 15, 50, 50) for its
        // old place.
        float bx = box.getX();

        // The bx is within the container. A box on the right page must be
        // offset by the page width.
        BoxContainer container = editorServices.getContainerForBox(box);

        // Only a container on the right side adds its width to x. A box whose container cannot be
        // found is treated as being on the left page.
        if ((container != null) && editorServices.isRightContainer(container)) {
            bx += container.getWidth();
        }
        float by = box.getY();
        float bw = box.getWidth();
        float bh = box.getHeight();
        float sw = 0.0f;

        if (ShapeBox.class.equals(box.getClass())) {
            sw = ((ShapeBox) box).getStroke().getLineWidth();
        }
        // A shape stroke is centered on the outline, so half its width spills past each edge of
        // the box.
        float hsw = sw / 2.0f;
        // First compute the current extremes (the bound is always the value
        // plus the change.
        float cbx = (float) Math.floor(bx - hsw);
        float cby = (float) Math.floor(by - hsw);
        float cbw = (float) Math.ceil(bw + sw);
        float cbh = (float) Math.ceil(bh + sw);
        // The half-diagonal is the radius of the circle any rotation of the box stays inside.
        // Marking a square of side twice that covers every angle without reading the rotation.
        float cmw = (float) Math.ceil(Math.hypot(cbw / 2.0f, cbh / 2.0f));
        float cbcx = cbx + cbw / 2.0f;
        float cbcy = cby + cbh / 2.0f;

        // Now compute the old position (the bound is always the value
        // minus the change getting the old value.
        float obx = (float) Math.floor(bx - hsw - dx);
        float oby = (float) Math.floor(by - hsw - dy);
        float obw = (float) Math.ceil(bw + sw - dw);
        float obh = (float) Math.ceil(bh + sw - dh);
        float ocmw = (float) Math.ceil(Math.hypot(obw / 2.0f, obh / 2.0f));
        float obcx = obx + obw / 2.0f;
        float obcy = oby + obh / 2.0f;

        // Mark the dirty areas. These are squares around the circle the box
        // can sweep, as rotation can place the objects at any angles.
        markDirtyArea(cbcx - cmw, cbcy - cmw, cmw * 2.0f, cmw * 2.0f);
        markDirtyArea(obcx - ocmw, obcy - ocmw, ocmw * 2.0f, ocmw * 2.0f);
    }

    private void redrawPortraitGroup(PortraitGroupBox box)
    {
        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        // Are both pages, or only one page visible
        if (left != null) {
            // The box's page is not looked up, so both visible pages are searched. A page that
            // does not hold the box is left unchanged.
            redrawPortraitGroup(left, leftRenderers, box);
        }
        if (right != null) {
            redrawPortraitGroup(right, rightRenderers, box);
        }
    }

    private void redrawPortraitGroup(BoxContainer container, List<BoxRenderer> renderers, PortraitGroupBox box)
    {
        for(int i = 0; i < renderers.size(); ++i) {
            BoxRenderer renderer = renderers.get(i);

            if (renderer.getBox().getUUID().equals(box.getUUID())) {
                // The new renderer goes into the same index, so the list stays in z order without
                // re-sorting. Only the first renderer with a matching UUID is replaced.
                renderers.remove(renderer);
                renderers.add(i, getBoxRendererForBox(container, box));

                // Mark the box area dirty so the screen gets updated.
                addDirtyRegion(box, 0, 0, 0, 0);
                break;
            }
        }
    }

    private void rulerGuidePropertyChanged(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();

        if (property.equals("com.cyrolin.dorvevo.model.location_property")) {
            updateSize();
            repaint();
        }
    }

    /**
     * Mark that a small portion of the panel needs redrawing to
     * reflect the screen's dirty area.
     *
     * @param x      The x-coordinate of the upper left-hand corner
     * @param y      The y-coordinate of the upper left-hand corner
     * @param width  The width of the area that needs redrawing
     * @param height The height of the area that needs redrawing
     */
    private void markDirtyArea(float x, float y, float width, float height)
    {
        // The dirty area is written from the Swing thread and from the pool threads in
        // afterExecute, so every access goes through the semaphore. The uninterruptible acquire
        // means an interrupt never drops a mark.
        dirtySem.acquireUninterruptibly();
        dirtyArea.add(new Area(new Rectangle2D.Float(x, y, width, height)));
        dirtySem.release();
    }

    /**
     * Mark that a small portion of the panel needs redrawing to
     * reflect the screen's dirty area.
     *
     * @param region The region that needs redrawing.
     */
    private void markDirtyArea(Shape region)
    {
        dirtySem.acquireUninterruptibly();
        dirtyArea.add(new Area(region));
        dirtySem.release();
    }

    /**
     * Obtain a copy of the dirty region and reset the dirty region to be
     * empty.
     *
     * @return A copy of the current dirty region.
     * @throws InterruptedException If interrupted while waiting for the
     *                              semaphore.
     */
    private Area getDirtyRegion() throws InterruptedException
    {
        // The copy and the reset happen under one lock, so an area marked just afterwards lands in
        // the next copy instead of being lost.
        dirtySem.acquire();
        Area dirtyCopy = new Area(dirtyArea);

        dirtyArea.reset();
        dirtySem.release();
        return dirtyCopy;
    }

    /**
     * Reuse the current buffer if it already has the requested size,
     * otherwise release it and allocate a new one. No buffer is allocated
     * for an empty size.
     *
     * @param size The size of the new buffer that will be allocated.
     */
    private void buildBuffer(Dimension size)
    {
        // A buffer of the same size is kept but fully dirtied, because its content still shows the
        // old pages.
        if ((buffer != null) && (size.width == buffer.getWidth())
                && (size.height == buffer.getHeight())) {
            logger.info("Reusing current buffer");
            markDirtyArea(0, 0, buffer.getWidth(), buffer.getHeight());
        } else {
            // Free up the resources of the leftover buffer
            if (buffer != null) {
                buffer.flush();
                buffer = null;
            }
            // A zero width or height, which happens when no page is shown, leaves the buffer null.
            if ((size.width > 0) && (size.height > 0)) {
                // The buffer has no alpha, which is why each paint fills it white first.
                buffer = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
                markDirtyArea(0, 0, buffer.getWidth(), buffer.getHeight());
                logger.info(String.format("Allocated %dx%d buffer.", buffer.getWidth(), buffer.getHeight()));
            }
        }
    }

    private void removeUnusedBoxRenderersForPage(BoxContainer page, List<BoxRenderer> renderers)
    {
        assert (page != null);
        assert (renderers != null);

        // The loop runs over a copy so renderers can be removed from the live list mid-loop
        // without a ConcurrentModificationException. A removed box's area is dirtied so its pixels
        // are cleared.
        List<BoxRenderer> copiedRenderers = new LinkedList<>(renderers);

        for(BoxRenderer renderer : copiedRenderers) {
            boolean exists = false;

            for(Box box : page.getContents()) {

                if (renderer.getBox().getUUID().equals(box.getUUID())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                renderers.remove(renderer);
                addDirtyRegion(renderer.getBox(), 0, 0, 0, 0);
            }
        }
    }


    /**
     * Add any boxes currently in the page to the list of box renderers
     * that can paint the page. Existing renderers are kept so they can be
     * reused; only missing ones are added.
     *
     * @param page The page to configure for viewing
     */
    private void getBoxRenderersForPage(BoxContainer page, List<BoxRenderer> renderers)
    {
        assert (page != null);
        assert (renderers != null);

        for(Box b : page.getContents()) {
            addRenderer(renderers, page, b);
        }
        // New renderers are appended at the end, so the list is re-sorted to restore the ascending
        // z order that drawPageContents needs.
        Collections.sort(renderers, new BoxRendererZOrderComparator());
    }

    private BoxRenderer getBoxRendererForBox(BoxContainer container, Box box)
    {
        BoxRenderer renderer;

        // The debug setting takes precedence over every box type. After that the first matching
        // instanceof wins, so a box that is several of these types gets the earliest renderer.
        if (appSettings.renderDebuggingEnabled()) {
            renderer = new DebugView(box);
        } else if (box instanceof PictureBox) {
            renderer = new PictureBoxView((PictureBox) box, manager, editor.getQuality(), editor);
        } else if (box instanceof TextBox) {
            renderer = new TextBoxView((TextBox) box, manager, editor.getQuality(), editor);
        } else if (box instanceof ShapeBox) {
            renderer = new ShapeBoxRenderer((ShapeBox) box, editor.getQuality());
        } else if (box instanceof PortraitGroupBox) {
            LabelOrientation lo = LabelOrientation.LEADING;

            if (container instanceof Page) {
                // On a Page, even numbers get LEADING labels and odd numbers TRAILING. Any other
                // container, such as a cover, gets LEADING.
                lo = (((Page) container).getNumber() % 2 == 0) ? LabelOrientation.LEADING : LabelOrientation.TRAILING;
            }
            renderer = new PortraitGroupBoxRenderer((PortraitGroupBox) box, lo, editor.getQuality(), manager);
        } else {
            // Any box type without a renderer stops the page from being set up at all.
            throw new IllegalArgumentException(String.format("There is no renderer available for %s.",
                    box.getClass().getName()));
        }
        // Viewable renderers prepare their content on the pool. Until that finishes, the renderer
        // is already in the list, and afterExecute repaints its area when the task ends.
        if (renderer instanceof Viewable) {
            executor.execute((Viewable) renderer);
        }
        return renderer;
    }

    /**
     * Paint the page backgrounds, clipping each to its page in single and
     * two page modes. The right background is painted offset by one page
     * width.
     *
     * @param graphics The graphics object used to paint the background.
     * @param mode     The view mode that determines whether the backgrounds
     *                 are clipped to their pages.
     */
    private void drawBackground(Graphics2D graphics, EditorViewMode mode)
    {
        Shape savedClip = graphics.getClip();
        float pW = getPageWidth();
        float pH = getPageHeight();
        Rectangle2D pageClip = new Rectangle2D.Float(0, 0, pW, pH);

        // Paint the left page
        if (leftBackgroundView != null) {
            // Clip to the page or else the background will run over
            // onto the other page.
            if (mode.equals(EditorViewMode.SINGLE_PAGE) || mode.equals(EditorViewMode.TWO_PAGE)) {
                // Clipping keeps a left background off the right page. In spread mode it is left
                // unclipped so a two-page background can cross the gutter.
                graphics.clip(pageClip);
            }
            leftBackgroundView.render(graphics);
            graphics.setClip(savedClip);
        }

        // Paint the right page
        if (rightBackgroundView != null) {
            // The right background is drawn in its own page coordinates and shifted one page
            // width.
            graphics.translate(pW, 0);
            if (mode.equals(EditorViewMode.SINGLE_PAGE) || mode.equals(EditorViewMode.TWO_PAGE)) {
                graphics.clip(pageClip);
            }
            rightBackgroundView.render(graphics);
            graphics.translate(-pW, 0);
            graphics.setClip(savedClip);
        }
        graphics.setClip(savedClip);
    }

    /**
     * These are not included in the grid so that they do not print by
     * mistake.
     *
     * @param graphics The graphics object used to draw the guides.
     */
    private void drawRulerGuides(Graphics2D graphics)
    {
        Color savedColor = graphics.getColor();
        Stroke savedStroke = graphics.getStroke();

        graphics.setColor(Color.BLACK);
        graphics.setStroke(new BasicStroke((float) (1.0 / editor.getScale())));
        graphics.draw(rulerGuides);
        graphics.setStroke(savedStroke);
        graphics.setColor(savedColor);
    }

    /**
     * Paint the boxes of both pages into the buffer in z-order, then the
     * page numbers.
     *
     * @throws IllegalArgumentException If the boxes can not be painted in
     *                                  z-order.
     */
    private void drawPageContents(Graphics2D bufferGraphics, EditorViewMode mode)
            throws IllegalArgumentException
    {
        Shape savedClip = bufferGraphics.getClip();
        int leftSize = leftRenderers.size();
        int rightSize = rightRenderers.size();
        int leftIndex = 0;
        int rightIndex = 0;
        int leftZ = -1;
        int rightZ = -1;
        BoxRenderer leftRenderer = null;
        BoxRenderer rightRenderer = null;
        float pW = getPageWidth();
        float pH = getPageHeight();
        Rectangle2D pageClip = new Rectangle2D.Float(0, 0, pW, pH);

        // Paint the boxes in the page in Z-Order
        int maxRenderers = leftRenderers.size() + rightRenderers.size();
        // The loop runs at most maxRenderers + 1 times: one pass per box plus the final pass that
        // draws the page numbers and returns. With three boxes the checks 1, 2 and 3 pass, and the
        // fourth pass returns.
        int currentRenderer = 1;

        do {
            // Once both sides are painted, paint the page numbers at the
            // bottom of the pages and finish.
            if ((leftIndex >= leftSize) && (rightIndex >= rightSize)) {
                // Page numbers are painted after every box, so they always sit on top.
                if (leftPageNumberRenderer != null) {
                    leftPageNumberRenderer.render(bufferGraphics);
                }
                if (rightPageNumberRenderer != null) {
                    bufferGraphics.translate(pW, 0);
                    rightPageNumberRenderer.render(bufferGraphics);
                    bufferGraphics.translate(-pW, 0);
                }
                return;
            }

            // Find the next z value on each side, -1 when a side is done.
            leftZ = -1;
            // A side that has run out keeps -1, so only the other side can win the comparison
            // below.
            rightZ = -1;
            if (leftIndex < leftSize) {
                leftRenderer = leftRenderers.get(leftIndex);
                leftZ = leftRenderer.getBox().getZ();
            }
            if (rightIndex < rightSize) {
                rightRenderer = rightRenderers.get(rightIndex);
                rightZ = rightRenderer.getBox().getZ();
            }
            // Both renderer lists must be sorted ascending by z. This merges them into one paint
            // order, and on equal z the left box is painted first. For example, left z {0, 3} and
            // right z {1} paint as left 0, right 1, left 3, and then the page numbers.
            if ((leftZ >= 0) && ((rightZ < 0) || (leftZ <= rightZ))) {
                // Clipping to one page keeps a box that hangs over the edge off the facing page.
                // The spread mode leaves it unclipped so a box can cross the gutter.
                if (mode.equals(EditorViewMode.SINGLE_PAGE) || mode.equals(EditorViewMode.TWO_PAGE)) {
                    bufferGraphics.clip(pageClip);
                }
                leftRenderer.render(bufferGraphics);
                leftIndex++;

                if (mode.equals(EditorViewMode.SINGLE_PAGE) || mode.equals(EditorViewMode.TWO_PAGE)) {
                    bufferGraphics.setClip(savedClip);
                }
            } else if ((rightZ >= 0) && ((leftZ < 0) || (rightZ <= leftZ))) {
                // Right page boxes are stored in their own page coordinates and are shifted one
                // page width to reach the right half of the buffer.
                bufferGraphics.translate(pW, 0);
                if (mode.equals(EditorViewMode.SINGLE_PAGE) || mode.equals(EditorViewMode.TWO_PAGE)) {
                    bufferGraphics.clip(pageClip);
                }
                rightRenderer.render(bufferGraphics);
                bufferGraphics.translate(-pW, 0);
                rightIndex++;

                if (mode.equals(EditorViewMode.SINGLE_PAGE) || mode.equals(EditorViewMode.TWO_PAGE)) {
                    bufferGraphics.setClip(savedClip);
                }
            }
        } while(currentRenderer++ <= maxRenderers);

        // This is reached only when a pass paints nothing. That happens when the next box on each
        // side has a negative z: neither index advances, so the counter runs out.
        throw new IllegalArgumentException("Invalid z-order");
    }

    /**
     * The page is always drawn from the model at the coordinates of that
     * model.
     *
     * @return The width of a page (or 0.0f if no pages are displayed).
     */
    private float getPageWidth()
    {
        float w = 0.0f;
        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        // The left page decides the size when both are shown, so both pages are taken to be the
        // same size.
        if (left != null) {
            w = left.getWidth();
        } else if (right != null) {
            w = right.getWidth();
        }
        return w;
    }

    /**
     * The page is always drawn from the model at the coordinates of that
     * model.
     *
     * @return The height of a page (or 0.0f if no pages are displayed).
     */
    private float getPageHeight()
    {
        float h = 0.0f;
        BoxContainer left = editor.getLeftPage();
        BoxContainer right = editor.getRightPage();

        if (left != null) {
            h = left.getHeight();
        } else if (right != null) {
            h = right.getHeight();
        }
        return h;
    }

    /**
     * @param location Whether to update the left or right page.
     * @param oldPage  The page to stop listening for events
     * @param newPage  The page to start listening for events
     */
    private void updateDisplayedPage(EditorLocation location, BoxContainer oldPage, BoxContainer newPage)
    {
        // Listeners are removed from the old page, its boxes and its guides before anything new is
        // attached. When old and new are the same page, this gives one fresh registration instead
        // of a duplicate.
        if (oldPage != null) {
            oldPage.removePropertyChangeListener(this);

            for(Box b : oldPage.getContents()) {
                b.removePropertyChangeListener(this);
            }

            for(RulerGuide rg : oldPage.getGuides()) {
                rg.removePropertyChangeListener(this);
            }
        }

        // Close all of the pending services
        switch (location) {
            // Backgrounds and picture renderers are disposed before the lists are cleared. Every
            // box then gets a new renderer built at the current quality.
            case LEFT:
                if (leftBackgroundView != null) {
                    leftBackgroundView.dispose();
                    leftBackgroundView = null;
                }
                if (leftPageNumberRenderer != null) {
                    leftPageNumberRenderer = null;
                }
                for(BoxRenderer br : leftRenderers) {
                    if (br instanceof PictureBoxView) {
                        ((PictureBoxView) br).dispose();
                    }
                }
                leftRenderers.clear();
                break;

            case RIGHT:
                if (rightBackgroundView != null) {
                    rightBackgroundView.dispose();
                    rightBackgroundView = null;
                }
                if (rightPageNumberRenderer != null) {
                    rightPageNumberRenderer = null;
                }
                for(BoxRenderer br : rightRenderers) {
                    if (br instanceof PictureBoxView) {
                        ((PictureBoxView) br).dispose();
                    }
                }
                rightRenderers.clear();
                break;
            case NONE:
                break;
        }

        if (newPage != null) {
            newPage.addPropertyChangeListener(this);

            for(RulerGuide rg : newPage.getGuides()) {
                rg.addPropertyChangeListener(this);
            }

            // Only a Page gets a page number renderer, so a cover shows no number.
            switch (location) {
                case LEFT:
                    leftBackgroundView = getBackgroundViewForPage(newPage);

                    if (newPage instanceof Page) {
                        leftPageNumberRenderer = new PageNumberRenderer((Page) newPage, manager);
                    }
                    getBoxRenderersForPage(newPage, leftRenderers);
                    break;

                case RIGHT:
                    rightBackgroundView = getBackgroundViewForPage(newPage);

                    if (newPage instanceof Page) {
                        rightPageNumberRenderer = new PageNumberRenderer((Page) newPage, manager);
                    }
                    getBoxRenderersForPage(newPage, rightRenderers);
                    break;
                case NONE:
                    break;
            }
        }
    }

    /**
     * Page backgrounds can be added, removed whenever desired on the fly.
     * As such, we must be able to construct them when a background is
     * added.
     *
     * @param container The page or cover for which a Viewable renderer
     *                  is desired.
     * @return A fully formulated view that can be rendered to a
     * Graphics2D, or null if this view does not draw an image for this page.
     */
    private Viewable getBackgroundViewForPage(BoxContainer container)
    {
        assert (container != null);

        Viewable view = null;
        Picture picture = container.getBackground();

        if (picture != null) {
            if (container instanceof Page) {
                Page page = (Page) container;
                PictureRole role = picture.getRole();

                // Roles other than the two page roles produce no view, and the page shows no
                // background.
                if (role.equals(PictureRole.PageBackground)) {
                    view = new BackgroundView(manager, picture, page.getSize(),
                            editor.getQuality(), new DamagedBackgroundRenderer(
                            container.getWidth(), container.getHeight()));
                } else if (role.equals(PictureRole.TwoPageBackground)) {

                    // Even page numbers take the left half of a two-page picture. An odd page is
                    // drawn shifted left by one page width over a double width area, so for width
                    // 612 it renders from -612 across 1224 and only its own half falls on the
                    // page.
                    boolean isLeft = (page.getNumber() % 2) == 0;

                    view = new CenterSpreadBackgroundView(picture,
                            page.getSize(), manager,
                            editor.getQuality(),
                            new DamagedBackgroundRenderer(isLeft ? 0 : -container.getWidth(),
                                    container.getWidth() * 2, container.getHeight()),
                            isLeft);
                }
            } else if (container instanceof Cover) {
                view = new CoverBackgroundView((Cover) container, manager,
                        editor.getQuality());
            }
            // Backgrounds prepare their image on the pool, just like box renderers.
            if (view != null) {
                executor.execute(view);
            }
        }
        return view;
    }

    /**
     * When a background is added, removed or replaced, we must update on
     * screen the correct background.
     *
     * @param container The container for which the background is to be changed.
     * @param removed   If true remove the background, otherwise add
     *                  the background value in the container.
     */
    private void changeBackground(BoxContainer container, boolean removed)
    {
        switch (getLocationForPage(container)) {
            case LEFT:
                // The old view is disposed before it is replaced so it does not keep running
                // alongside the new one.
                if (!removed) {
                    if (leftBackgroundView != null) {
                        leftBackgroundView.dispose();
                    }
                    leftBackgroundView = getBackgroundViewForPage(container);
                } else {
                    if (leftBackgroundView != null) {
                        leftBackgroundView.dispose();
                    }
                    leftBackgroundView = null;
                    // A removed background leaves nothing for the pool to report, so its area is
                    // dirtied here.
                    markDirtyArea(0, 0, container.getWidth(), container.getHeight());
                }
                break;

            case RIGHT:
                if (!removed) {
                    if (rightBackgroundView != null) {
                        rightBackgroundView.dispose();
                    }
                    rightBackgroundView = getBackgroundViewForPage(container);
                } else {
                    if (rightBackgroundView != null) {
                        rightBackgroundView.dispose();
                    }
                    rightBackgroundView = null;
                    markDirtyArea(container.getWidth(), 0, container.getWidth() * 2.0f,
                            container.getHeight());
                }
                break;
            case NONE:
                // If you can not find the page, just trigger a screen
                // refresh so at least you can update the visuals
                break;
        }
        // The repaint happens even for a page that is not shown, which costs only a redraw.
        repaint();
    }

    /**
     * When a box is added to, edited within, or deleted from the
     * page, the renderers must be updated. Use this instead to add a
     * single renderer to the repertoire.
     *
     * @param box The box to add to the page renderer
     */
    private void addRenderer(List<BoxRenderer> renderers, BoxContainer page, Box box)
    {
        assert (renderers != null);
        assert (box != null);

        boolean exists = false;

        // Renderers are matched by box UUID. A box already on the list keeps its renderer and is
        // not registered as a listener a second time.
        for(BoxRenderer renderer : renderers) {
            if (renderer.getBox().getUUID().equals(box.getUUID())) {
                exists = true;
                break;
            }
        }

        // The listener is added here and not in updateDisplayedPage, so a box is watched exactly
        // when it has a renderer on screen.
        if (!exists) {
            renderers.add(getBoxRendererForBox(page, box));
            box.addPropertyChangeListener(this);
            addDirtyRegion(box, 0, 0, 0, 0);
        }
    }

	/*
     * Internal Classes
	 */

    /**
     * Extend the Thread Pool just enough to report on what work is
     * currently being done.
     */
    private class ViewableExecutor extends ThreadPoolExecutor
    {
        /**
         * Core size equals maximum size and the queue is unbounded. The pool therefore never
         * grows, execute never rejects work before shutdown, and the zero keep-alive never
         * applies.
         */
        public ViewableExecutor()
        {
            // Each of the core threads persists until shutdown, the
            // others die immediatly. Work is done first-in-first-out.
            super(MAX_THREADS, MAX_THREADS, 0, TimeUnit.SECONDS, new LinkedBlockingQueue());
        }

        @Override
        public void execute(Runnable runnable)
        {
            // The submitted count goes up before queuing, so it is never behind the completed
            // count for the same task.
            submittedTasks.incrementAndGet();
            super.execute(runnable);
        }

        /**
         * Mark the area of the finished task dirty and repaint.
         *
         * @param r The task that completed
         * @param t The error thrown during the execution
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t)
        {
            // afterExecute runs on the worker thread even when the task threw. The area is
            // therefore marked and repainted whether or not rendering succeeded.
            completedTasks.incrementAndGet();

            // A box renderer dirties only its own box's sweep. A background renderer dirties the
            // whole view because its extent is not known here.
            if (r instanceof BoxRenderer) {
                Box b = ((BoxRenderer)r).getBox();
                addDirtyRegion(b, 0, 0, 0, 0);
                repaint();
            } else if (r instanceof BackgroundRenderer) {
                markDirtyArea(0, 0, getViewWidth(), getViewHeight());
                repaint();
            }
            super.afterExecute(r, t);
        }
    }
}
