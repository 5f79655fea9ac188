package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.Box;

/**
 * The BoxRenderer class implements Renderer to render a graphical representation of a
 * <code>Box</code> instance.  This <code>Renderer</code> should only be used to
 * draw within the physical bounds of the supplied <code>Box</code> instance and not
 * to modify the supplied <code>Box</code> instance in any way.
 */
public abstract class BoxRenderer implements Renderer {

    /**
     * The instance variable <code>rendered</code> defines the <code>Box</code>
     * instance that is produced by this <code>BoxRenderer</code> instance.  This
     * <code>Box</code> instance contains the required information for rendering
     * this <code>BoxRenderer</code> instance onto a <code>Graphics2D</code> instance
     * by calling the <code>Renderer</code> interface method
     * <code>render(Graphics2D g2d)</code>.
     */
    protected final Box rendered;
    /**
     * The instance variable <code>quality</code> defines the <code>PrintQuality</code>
     * instance that is used to determine the <code>Box</code> attachment that
     * is used by this <code>BoxRenderer</code> instance.  By modifying the
     * quality, it is possible to decrease rendering times when drawing to a
     * screen.
     */
    protected PrintQuality quality;

    /**
     * The instance constructor initializes the newly created
     * <code>BoxRenderer</code> with an instance of a <code>Box</code>
     * object.  The <code>Box</code> object can be passed as any subclass such
     * as the <code>PictureBox</code> or <code>TextBox</code> as this class is
     * only responsible for receiving it.
     * 
     * @param rendered the <code>Box</code> instance that will be rendered by
     * this <code>BoxRenderer</code> instance.  This <code>Box</code> instance
     * defines the x,y position, width, and height of the drawing region.  This
     * <code>Box</code> instance is not modified by the <code>BoxRenderer</code>.
     * @param quality an instance of the <code>PrintQuality</code> enumeration that
     * constrains how this <code>BoxRenderer</code> instance should be rendered.
     * The <code>PrintQuality</code> parameter establishes the attachment used
     * when rendering the <code>PictureBox</code> object and affects scaling
     * quality for the <code>Box</code> objects contents.
     * @throws NullPointerException if the rendered argument is <code>null</code>.
     * @throws NullPointerException if the <code>PrintQuality</code> argument is
     * <code>null</code>.
     */
    protected BoxRenderer(Box rendered, PrintQuality quality) {
        // rendered is checked before quality, so when both are null the rendered argument is the
        // one reported.
        if (rendered == null) {
            throw new NullPointerException("The rendered argument can not be null.");
        }
        // rendered is final and fixed for the renderer's life. quality is not final, since
        // setQuality() may replace it.
        this.rendered = rendered;

        if (quality == null) {
            throw new NullPointerException("The quality argument can not be null.");
        } 
        // quality is never null after construction, and setQuality() keeps the same rule, so
        // subclasses can use it without checks.
        this.quality = quality;
    }

    /**
     * The abstract method <code>getBox()</code> retrieves the <code>Box</code> instance that
     * is rendered by this <code>BoxRenderer</code> instance.  The subclasses of this
     * <code>BoxRenderer</code> class must implement this method in order to return the appropriate
     * <code>Box</code> subclass.
     * 
     * @return the <code>Box</code> instance set for this
     * <code>BoxRenderer</code> instance.
     */
    public abstract Box getBox();

    /**
     * The <code>getQuality()</code> method retrieves the <code>PrintQuality</code> instance set for
     * this <code>BoxRenderer</code> instance.  By modifying the quality, it is possible to decrease
     * rendering times when drawing to a screen.
     * 
     * @return the <code>PrintQuality</code> instance set for this
     * <code>BoxRenderer</code> instance.
     */
    public PrintQuality getQuality() {
        return this.quality;
    }

    /**
     * The <code>setQuality()</code> method establishes an instance of
     * <code>PrintQuality</code> instance to be used for drawing this
     * <code>BoxRenderer</code> instance.  By modifying the quality, it is possible
     * to decrease rendering times when drawing to a screen.
     * 
     * @param quality an instance of the <code>PrintQuality</code> enumeration that
     * constrains how this <code>BoxRenderer</code> instance should be rendered.
     * The <code>PrintQuality</code> parameter establishes the attachment used
     * when rendering the <code>PictureBox</code> object and affects scaling
     * quality for the <code>Box</code> objects contents.
     * @throws NullPointerException if the <code>PrintQuality</code> argument is
     * <code>null</code>.
     */
    public void setQuality(PrintQuality quality) {
        // A null quality is rejected and the previous value is kept, so a failed call leaves the
        // renderer unchanged.
        if (quality == null) {
            throw new NullPointerException("The quality argument can not be null.");
        } 
        this.quality = quality;
    }
}
