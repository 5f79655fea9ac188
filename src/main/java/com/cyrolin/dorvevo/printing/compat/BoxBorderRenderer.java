package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * The <code>BoxBorderRenderer</code> class is used to render the border
 * for a <code>ShapeBox</code> instance.  The <code>BoxBorderRenderer</code>
 * draws the outline of the shape using the stroke and stroke color of the box.
 */
public class BoxBorderRenderer implements com.cyrolin.dorvevo.render.Renderer {

    /**
     * The instance variable <code>box</code> defines the <code>ShapeBox</code>
     * instance rendered on by the <code>BoxBorderRenderer</code> instance.
     */
    private ShapeBox box;

    /**
     * The only constructor initializes the newly created
     * <code>BoxBorderRenderer</code> instance to use a given
     * <code>ShapeBox</code> instance.
     * 
     * @param box a <code>ShapeBox</code> instance to be rendered this
     * <code>BoxBorderRenderer</code>.  The <code>ShapeBox</code> instance
     * defines the shape, position and border of the rendering.
     * @throws NullPointerException if the box argument is <code>null</code>.
     */
    public BoxBorderRenderer(ShapeBox box) {
        if (box == null) {
            throw new NullPointerException("The box argument can not be null.");
        }

        this.box = box;
    }

    /**
     * The <code>render()</code> method renders this <code>BoxBorderRenderer</code>
     * instance onto the supplied <code>Graphics2D</code> instance.
     * 
     * @param g2d a <code>Graphics2D</code> instance that this 
     * <code>BoxBorderRenderer</code> instance should be drawn upon.
     */
    public void render(Graphics2D g2d) {

        //
        // If blank, do not render anything.
        //
        PrintColor strokeColor = this.box.getStrokeColor();
        // PrintColor.None means no border is drawn and g2d is left untouched. A null stroke color
        // from the box throws here.
        if (!strokeColor.equals(PrintColor.None)) {

            //
            // Ensure the render operation does not affect the graphics state.
            //
            AffineTransform savedTransform = g2d.getTransform();
            // The transform, clip, color and stroke are all changed below, so all four are saved
            // and put back at the end.
            Shape savedClip = g2d.getClip();
            Color savedColor = g2d.getColor();
            Stroke savedStroke = g2d.getStroke();

            //
            // Setup the drawing rectangle for the box.
            //
            float bX = this.box.getX();
            float bY = this.box.getY();
            float bW = this.box.getWidth();
            float bH = this.box.getHeight();
            float bCX = bX + bW / 2;
            float bCY = bY + bH / 2;
            // The box rotation is held in degrees. Rotating about the center (bCX, bCY) lets the
            // shape be built from the box's unrotated x, y, width and height.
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
            // Get the stroke for the drawing operation.
            //
            Stroke stroke = this.box.getStroke();

            //
            // Set the stroke color, set the stroke, then draw the border.
            //
            g2d.setColor(this.box.getStrokeColor().getColor());
            g2d.setStroke(stroke);
            // The border is not clipped to the shape. The stroke is centered on the outline, so
            // half its width falls outside the box.
            g2d.draw(border);

            //
            // Restore the graphics state.
            //
            g2d.rotate(-bR, bCX, bCY);

            // Setting the saved transform returns g2d to exactly the caller's transform, whatever
            // the rotation calls above left behind.
            g2d.setTransform(savedTransform);
            g2d.setClip(savedClip);
            g2d.setColor(savedColor);
            g2d.setStroke(savedStroke);
        }
    }
}
