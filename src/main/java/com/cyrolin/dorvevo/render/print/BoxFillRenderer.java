package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * The BoxFillRenderer is used for drawing the fill of a box.
 */
public class BoxFillRenderer implements Renderer {
	
	private ShapeBox box;
	
	public BoxFillRenderer(ShapeBox box) {
		if (box == null) {
			throw new NullPointerException("The box argument can not be null.");
		} else {
			this.box = box;
		}
	}

	@Override
	public void render(Graphics2D graphics) {
		
		// Ensure that the fill color is not none:
		PrintColor fillColor = box.getFillColor();
		// With no fill color nothing is drawn, and the graphics state is left untouched.
		if (!fillColor.equals(PrintColor.None)) {
			
			// Save the previous transform:
			AffineTransform savedTransform = graphics.getTransform();
			Shape savedClip = graphics.getClip();
			Color savedColor = graphics.getColor();
			
			// Get the raw rectangle of the box:
			float bX = box.getX();
			float bY = box.getY();
			float bW = box.getWidth();
			float bH = box.getHeight();
			
			// Get the center of the rectangle and rotate around that:
			float bCX = bX + (bW / 2.0f);
			float bCY = bY + (bH / 2.0f);
			double bR = Math.toRadians(box.getRotation());
			// This uses the same rotation about the box center as the border renderer, so fill and
			// border line up.
			graphics.rotate(bR, bCX, bCY);

			// Get the type of shape we're going to create:
			ShapeType shape = box.getShape();
			
			// Create the outline of the border:
			ShapeBuilder builder = new ShapeBuilder();
			Shape border = builder.build(shape, bX, bY, bW, bH);

			// Draw the fill:
			graphics.clip(border);
			graphics.setColor(fillColor.getColor());
			graphics.fill(border);

			// Undo the rotation:
			graphics.rotate(-bR, bCX, bCY);
			
			// Restore the saved transform:
			graphics.setTransform(savedTransform);
			graphics.setClip(savedClip);
			graphics.setColor(savedColor);
		
		}
		
	}
	
}
