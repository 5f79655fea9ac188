package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * The BoxBorderRenderer is used for drawing the border of a box.
 */
public class BoxBorderRenderer implements Renderer {
	
	private ShapeBox box;
	
	public BoxBorderRenderer(ShapeBox box) {
		if (box == null) {
			throw new NullPointerException("The box argument can not be null.");
		} else {
			this.box = box;
		}
	}

	@Override
	public void render(Graphics2D graphics) {
		
		// Ensure that the stroke color is not none:
		PrintColor strokeColor = box.getStrokeColor();
		// With no stroke color nothing is drawn, and the graphics state is left untouched.
		if (!strokeColor.equals(PrintColor.None)) {
			
			// Save the previous transform:
			AffineTransform savedTransform = graphics.getTransform();
			// Clip, color and stroke are saved as well, so the changes below do not carry over
			// into the next renderer.
			Shape savedClip = graphics.getClip();
			Color savedColor = graphics.getColor();
			Stroke savedStroke = graphics.getStroke();
			
			// Get the raw rectangle of the box:
			float bX = box.getX();
			float bY = box.getY();
			float bW = box.getWidth();
			float bH = box.getHeight();
			
			// Get the center of the rectangle and rotate around that:
			float bCX = bX + (bW / 2.0f);
			float bCY = bY + (bH / 2.0f);
			double bR = Math.toRadians(box.getRotation());
			// The box's rotation is in degrees and turns around the box's center.
			graphics.rotate(bR, bCX, bCY);

			// Get the type of shape we're going to create:
			ShapeType shape = box.getShape();
			
			// Create the outline of the border:
			ShapeBuilder builder = new ShapeBuilder();
			// The shape is built in unrotated box coordinates. The rotation already set on
			// graphics turns it into place.
			Shape border = builder.build(shape, bX, bY, bW, bH);
			
			// Create the stroke to use:
			Stroke stroke = box.getStroke();

			// Draw the border:
			graphics.setColor(box.getStrokeColor().getColor());
			graphics.setStroke(stroke);
			graphics.draw(border);

			// Undo the rotation:
			graphics.rotate(-bR, bCX, bCY);
			
			// Restore the saved transform:
			graphics.setTransform(savedTransform);
			graphics.setClip(savedClip);
			graphics.setColor(savedColor);
			graphics.setStroke(savedStroke);
		
		}
		
	}
	
}
