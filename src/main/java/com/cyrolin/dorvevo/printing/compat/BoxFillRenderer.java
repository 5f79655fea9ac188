package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * The <code>BoxFillRenderer</code> class is used to fill the interior
 * of a <code>ShapeBox</code> instance.  The <code>BoxFillRenderer</code> does
 * not fill any text or images within a <code>ShapeBox</code> but does render
 * the shape properly.
 */
public class BoxFillRenderer implements Renderer {

    /**
     * The instance variable <code>box</code> defines the <code>ShapeBox</code>
     * instance rendered on by the <code>BoxFillRenderer</code> instance.
     */
    private ShapeBox box;

    /**
     * The only constructor initializes the newly created
     * <code>BoxFillRenderer</code> instance to use a given
     * <code>ShapeBox</code> instance.
     * 
     * @param box a <code>ShapeBox</code> instance to be rendered this
     * <code>BoxFillRenderer</code>.  The <code>ShapeBox</code> instance
     * defines the shape, position and fill of the rendering.
     * @throws NullPointerException if the box argument is <code>null</code>.
     */
    public BoxFillRenderer(ShapeBox box) {
        if (box == null) {
            throw new NullPointerException("The box argument can not be null.");
        }

        this.box = box;
    }

    /**
     * The <code>render()</code> method renders this <code>BoxFillRenderer</code>
     * instance onto the supplied <code>Graphics2D</code> instance.
     * 
     * @param g2d the <code>Graphics2D</code> instance that this 
     * <code>BoxFillRenderer</code> instance should be drawn upon.
     */
    public void render(Graphics2D g2d) {

        //
        // If blank, do not render anything.
        //
        PrintColor fillColor = this.box.getFillColor();
        // PrintColor.None means no fill is drawn and g2d is left untouched.
        if (!fillColor.equals(PrintColor.None)) {

            //
            // Ensure the render operation does not affect the graphics state.
            //
            AffineTransform savedTransform = g2d.getTransform();
            // The transform, clip and color are changed below. The stroke is never touched, so it
            // is not saved.
            Shape savedClip = g2d.getClip();
            Color savedColor = g2d.getColor();

            //
            // Setup the drawing rectangle for the box.
            //
            float bX = this.box.getX();
            float bY = this.box.getY();
            float bW = this.box.getWidth();
            float bH = this.box.getHeight();
            float bCX = bX + bW / 2;
            float bCY = bY + bH / 2;
            // The rotation is in degrees and is applied about the box center, so the shape is
            // built in the box's unrotated coordinates.
            double bR = Math.toRadians(this.box.getRotation());

            //
            // Rotate around the center of the box.
            //
            g2d.rotate(bR, bCX, bCY);

            //
            // Establish the Shape and Shape size for drawing with the box.
            //
            ShapeType shape = this.box.getShape();
            ShapeBuilder builder = new ShapeBuilder();
            Shape border = builder.build(shape, bX, bY, bW, bH);

            //
            // Clip the drawing environment to the shape.
            //
            g2d.clip(border);

            //
            // Set the fill color and fill the region.
            //
            g2d.setColor(fillColor.getColor());
            // The clip set just above intersects the caller's clip with the shape, so the fill
            // cannot spill outside either one.
            g2d.fill(border);

            //
            // Restore the graphics state.
            //
            g2d.rotate(-bR, bCX, bCY);

            // Setting the saved transform and clip discards both the rotation and the shape clip.
            g2d.setTransform(savedTransform);
            g2d.setClip(savedClip);
            g2d.setColor(savedColor);
        }
    }
}
