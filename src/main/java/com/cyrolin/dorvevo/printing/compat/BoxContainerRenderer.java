package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.RenderUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The BoxContainerRenderer class is an abstract class that provides parameter
 * validation and helper methods to derivative <code>Renderer</code> objects 
 * that draw the contents of <code>BoxContainer</code> instances to a 
 * <code>Graphics2D</code> instance.
 */
public abstract class BoxContainerRenderer implements Renderer {

    /**
     * The instance variable <code>container</code> defines the
     * container <code>Box</code> objects that this <code>BoxContainerRenderer</code>
     * should render.
     */
    private final BoxContainer container;
    /**
     * The instance variable <code>dsServices</code> defines the
     * <code>AttachmentManager</code> instance used by this
     * <code>BoxContainerRenderer</code> instance to load <code>Attachment</code>
     * objects.  These objects provide the image data required when drawing
     * <code>PictureBox</code> objects.
     */
    private final AttachmentManager dsServices;
    /**
     * The instance variable <code>quality</code> defines the <code>PrintQuality</code>
     * instance specifying the approximate quality that this
     * <code>BoxContainerRenderer</code> should render at.  The 
     * <code>PrintQuality</code> is passed on to the renderers of the boxes
     * in the container.
     */
    private final PrintQuality quality;
    /**
     * The instance variable <code>boxRenderers</code> defines the <code>BoxRenderer</code>
     * list used to render the <code>Box</code> instances attached to the underlying
     * container.
     */
    private final List<BoxRenderer> boxRenderers;
    /**
     * The instance variable <code>backgroundRenderer</code> defines the <code>Renderer</code>
     * instance that is used to render the background attached to the underlying
     * container.  The background <code>Renderer</code> should not include the
     * color of the page as a background.
     */
    private final Renderer backgroundRenderer;
    /**
     * The instance variable <code>logger</code> defines the <code>Logger</code>
     * instance used by this <code>BoxContainerRenderer</code> to generate log messages.
     * The <code>Logger</code> instance is named after the
     * <code>PageRenderer</code> class.
     */
    private final Logger logger = Logger.getLogger(PageRenderer.class.getName());

    /**
     * The <code>BoxContainerRenderer()</code> constructor initializes the newly created
     * <code>BoxContainerRenderer</code> instance.  First the <code>BoxContainer</code> instance
     * upon which this <code>BoxContainerRenderer</code> renders its visual content is stored.  
     * Secondly, the <code>PrintQuality</code> defining the high-level quality of this
     * <code>BoxContainerRenderer</code> instance is stored.  Third, the
     * <code>AttachmentManager</code> instance is stored to define what objects this
     * <code>Renderer</code> should load when encountering <code>PictureBox</code>
     * objects.  Finally, a list of sub-renderer <code>BoxRenderer</code> instances, each
     * responsible for one box, is created, along with the background renderer if requested.
     * 
     * @param container the container <code>BoxContainer</code> instance providing
     * the visual content to be drawn by this <code>BoxContainerRenderer</code>
     * instance.  This argument can not be <code>null</code>.  This argument is only
     * used as a rendering source for this <code>BoxContainerRenderer</code> instance
     * and is not modified by this <code>BoxContainerRenderer</code> instance.
     * @param dsServices the <code>AttachmentManager</code> instance
     * used by this <code>BoxContainerRenderer</code> instance to load
     * <code>Attachment</code> objects stored within a book.
     * @param quality an instance of the <code>PrintQuality</code> enumeration that determines 
     * the quality this <code>BoxContainerRenderer</code> should render at.
     * @param renderBackground whether the background of the container should be rendered.
     * @throws NullPointerException if the <code>container</code> argument is
     * <code>null</code>.
     * @throws NullPointerException if the <code>quality</code> argument is 
     * <code>null</code>.
     * @throws NullPointerException if the <code>dsServices</code> argument is 
     * <code>null</code>.
     */
    protected BoxContainerRenderer(BoxContainer container, AttachmentManager dsServices,
                                   PrintQuality quality,
                                   boolean renderBackground) {
        // The container, quality and dsServices are all stored before the box renderers are built
        // below. This order matters because getBoxRendererForBox() reads dsServices and quality;
        // building first would hand nulls to the box renderers.
        if (container == null) {
            throw new NullPointerException("The container argument can not be null.");
        }
        this.container = container;

        if (quality == null) {
            throw new NullPointerException("The quality argument can not be null.");
        }
        this.quality = quality;

        if (dsServices == null) {
            throw new NullPointerException("The dsServices argument can not be null.");
        }
        this.dsServices = dsServices;

        //
        // Initialize all the renderers for the container.
        //
        this.boxRenderers = getBoxRenderersForContainer(container);

        //
        // Get the renderer for this background.
        //
        if (renderBackground) {
            // This abstract method is called from this constructor, as is the overridable
            // getBoxRenderersForContainer(). A subclass implementation therefore runs before the
            // subclass's own fields are initialized and must not rely on them. It is called only
            // when renderBackground is true.
            this.backgroundRenderer = getBackgroundRendererForContainer(container);
        } else {
            // A null background renderer is the marker that render() checks to skip the
            // background.
            this.backgroundRenderer = null;
        }    
    }

    /**
     * The <code>render()</code> method draws the page contents stored in this
     * <code>BoxContainerRenderer</code> instance onto the supplied <code>Graphics2D</code>
     * instance.  To render the page, first the container area is filled with white.
     * Next, the background, if any, is drawn.  Finally, each of the <code>Box</code>
     * instances stored within the <code>BoxContainerRenderer</code> is drawn in
     * z order.
     * 
     * @param g2d the <code>Graphics2D</code> instance to draw the page contents
     * stored within this <code>BoxContainerRenderer</code> instance onto.
     */
    public void render(Graphics2D g2d) {

        //
        // Save the Rendering Hints and Color.
        //
        RenderingHints savedHints = g2d.getRenderingHints();
        // Only the color and rendering hints are restored at the end. Other state changes made by
        // the sub-renderers are not undone here.
        Color savedColor = g2d.getColor();

        //
        // Fill the entire container area with white paint.
        //
        g2d.setColor(Color.white);
        // The white fill covers only (0, 0) to the container's width and height, so the bleed
        // around it is left to the background renderer. The fill runs before the quality hints are
        // applied.
        g2d.fill(new Rectangle2D.Float(0, 0, this.container.getWidth(), this.container.getHeight()));

        //
        // Setup the rendering quality parameters.  Log execution start time.
        //
        g2d.setRenderingHints(RenderUtil.getRenderingHintsForQuality(this.quality));
        // setRenderingHints() above replaces the whole hint set, which is why the full original
        // set was saved rather than single keys. The timing started here covers the background and
        // the boxes, not the white fill.
        long start = System.currentTimeMillis();

        //
        // Render the background.
        //
        if (this.backgroundRenderer != null) {
            // The background is drawn before any box, so every box paints over it.
            this.backgroundRenderer.render(g2d);
        }

        //
        // Render all of the BoxRenderer objects in turn.
        //
        int renderersSize = this.boxRenderers.size();
        // The renderers are in ascending z order, so later boxes paint on top of earlier ones.
        for (int i = 0; i < renderersSize; i++) {
            this.boxRenderers.get(i).render(g2d);
        }

        //
        // Log execution time.
        //
        long end = System.currentTimeMillis();
        long duration = end - start;
        // This is logged at INFO level on every call, once per page rendered.
        this.logger.info(String.format("Rendered page in %dms.", duration));
        
        //
        // Restore the Graphics2D drawing parameters to their original values
        //
        g2d.setColor(savedColor);
        g2d.setRenderingHints(savedHints);
    }

    /**
     * The protected <code>getBoxRenderersForContainer()</code> helper method creates
     * and initializes a list of <code>BoxRenderer</code> instances that can be used 
     * by this <code>BoxContainerRenderer</code> instance to render the contents of
     * the supplied <code>BoxContainer</code> instance.  First, a new <code>LinkedList</code> 
     * instance is allocated.  Secondly, the <code>BoxContainer</code> <code>getContents()</code>
     * method is called and the returned <code>Box</code> objects are used, in turn, as 
     * arguments for <code>getBoxRendererForBox()</code>; this returned
     * <code>BoxRenderer</code> instance is then added to the list.  The list is
     * finally sorted by z order.
     * 
     * @param container the <code>BoxContainer</code> instance for which the
     * <code>BoxRenderer</code> list should be allocated and initialized.
     * @return a list of <code>BoxRenderer</code> instances that has been initialized for
     * use by this <code>BoxContainerRenderer</code> instance to render the
     * supplied <code>BoxContainer</code> instance.
     */
    protected List<BoxRenderer> getBoxRenderersForContainer(BoxContainer container) {
        // Empty contents yield an empty list, and the page then renders as white plus the
        // background. A box of an unknown type makes getBoxRendererForBox() throw, which makes the
        // constructor fail.
        List<BoxRenderer> renderers = new LinkedList<BoxRenderer>();
        List<Box> contents = container.getContents();
        for (Box box : contents) {
            renderers.add(getBoxRendererForBox(container, box));
        }
        
        //
        // Sort the list by z-order.
        //
        Collections.sort(renderers, new BoxRendererZOrderComparator());

        // The list was sorted just above with Collections.sort, which is stable. Boxes that share
        // a z value keep the order in which getContents() returned them.
        return renderers;
    }

    /**
     * The <code>getBoxRendererForBox()</code> helper method creates and initializes a 
     * <code>BoxRenderer</code> instance that can be used by this 
     * <code>BoxContainerRenderer</code> instance to render the contents <code>Box</code> 
     * within the <code>BoxContainer</code> instance passed to the
     * <code>BoxContainerRenderer</code> constructor.  The sub-renderer object is
     * initialized to use the same <code>AttachmentManager</code> and
     * <code>PrintQuality</code> values that were passed into to the 
     * <code>BoxContainerRenderer</code> instance's constructor.
     * 
     * @param container the <code>BoxContainer</code> instance holding the box.
     * @param box the <code>Box</code> instance for which the
     * <code>BoxRenderer</code> should be allocated and initialized.
     * @return a sub-renderer that has been initialized for this 
     * <code>BoxContainerRenderer</code> instance to render the <code>Box</code>
     * contents.
     * @throws IllegalArgumentException if the current <code>Box</code> argument is 
     * of a type that does not have a corresponding sub-renderer.
     */
    protected BoxRenderer getBoxRendererForBox(BoxContainer container, Box box) {

        //
        // Create either a PictureBoxRenderer, TextBoxRenderer or ShapeBoxRenderer
        // for this box.
        //
        BoxRenderer renderer = null;
        // The first instanceof test that matches decides the renderer, so the order of these tests
        // matters for a box that is an instance of more than one type. ShapeBox renderers are
        // given no AttachmentManager.
        if (box instanceof PictureBox) {
            renderer = new PictureBoxRenderer((PictureBox) box, this.dsServices, this.quality);
        } else if (box instanceof TextBox) {
            renderer = new TextBoxRenderer((TextBox) box, this.dsServices, this.quality);
        } else if (box instanceof ShapeBox) {
            renderer = new ShapeBoxRenderer((ShapeBox) box, this.quality);
        } else {

            //
            // Bad box type. 
            //
            throw new IllegalArgumentException(
                String.format("There is no renderer available for %s.", box.getClass().getName()));
        }

        return renderer;
    }

    /**
     * The protected <code>getBackgroundRendererForContainer()</code> abstract helper method
     * creates and initializes a <code>Renderer</code> instance that can be used by this 
     * <code>BoxContainerRenderer</code> instance to render the background
     * for the supplied <code>BoxContainer</code> instance.  The <code>Renderer</code> used to 
     * render background should not include the color of the page.
     * 
     * @param container the <code>BoxContainer</code> instance for which the
     * <code>Renderer</code> should be allocated and initialized.
     * @return a <code>Renderer</code> that has been initialized for this 
     * <code>BoxContainerRenderer</code> instance to render the background for
     * this <code>BoxContainer</code> instance.
     */
    protected abstract Renderer getBackgroundRendererForContainer(BoxContainer container);

    /**
     * The <code>getQuality()</code> method retrieves the <code>PrintQuality</code>
     * instance set for this <code>BoxContainerRenderer</code> instance.  The quality
     * is set once when the <code>BoxContainerRenderer</code> constructor is called
     * and can never be modified after that point.
     * 
     * @return the <code>PrintQuality</code> instance set for this 
     * <code>BoxContainerRenderer</code> instance.
     */
    protected PrintQuality getQuality() {
        return quality;
    }

    /**
     * The <code>getDataStoreServices()</code> method retrieves the <code>AttachmentManager</code>
     * instance defined for this <code>BoxContainerRenderer</code> instance.  This
     * <code>AttachmentManager</code> instance is passed to the
     * <code>PictureBoxRenderer</code> and <code>TextBoxRenderer</code> sub-renderer
     * instances created by this <code>BoxContainerRenderer</code> instance.
     * 
     * @return the <code>AttachmentManager</code> instance set for this
     * <code>BoxContainerRenderer</code> instance.
     */
    protected AttachmentManager getDataStoreServices() {
        return this.dsServices;
    }

    /**
     * The <code>getBoxRenderers()</code> method retrieves the <code>BoxRenderer</code> list 
     * set for this <code>BoxContainerRenderer</code> instance.
     * 
     * @return the <code>BoxRenderer</code> list set for this
     * <code>BoxContainerRenderer</code> instance.
     */
    protected List<BoxRenderer> getBoxRenderers() {
        // This returns the internal list itself, not a copy, so changes a caller makes to it alter
        // what render() draws.
        return this.boxRenderers;
    }

    /**
     * The <code>getContainer()</code> method retrieves the <code>BoxContainer</code> instance 
     * supplied to this <code>BoxContainerRenderer</code> instance's constructor.  The 
     * <code>BoxContainer</code> is set within the constructor and cannot be modified.
     * 
     * @return the <code>BoxContainer</code> instance set for this <code>BoxContainerRenderer</code> 
     * instance.
     */
    protected BoxContainer getContainer() {
        return container;
    }

    /**
     * The <code>getBackgroundRenderer()</code> method retrieves the <code>Renderer</code> instance 
     * set for this <code>BoxContainerRenderer</code> instance.
     * 
     * @return the <code>Renderer</code> instance used to render the background for this 
     * <code>BoxContainerRenderer</code> instance, or <code>null</code> if no background
     * is rendered.
     */
    protected Renderer getBackgroundRenderer() {
        return backgroundRenderer;
    }
}
