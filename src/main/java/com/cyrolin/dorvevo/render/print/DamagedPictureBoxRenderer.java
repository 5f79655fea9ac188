/*
 * Draws the placeholder for a picture box whose image is missing. It moves the graphics into the
 * box's rotated frame, clips to the box outline and lets DamagedBackgroundRenderer fill that area.
 * The graphics transform and clip are restored afterwards, so later renderers are unaffected.
 */
package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * The DamagedPictureBoxRenderer class renders a PictureBox whose picture could not be loaded:
 * the damaged background, red with a white X, inside the box's shape.
 */
public class DamagedPictureBoxRenderer extends BoxRenderer {

	public DamagedPictureBoxRenderer(PictureBox box, PrintQuality quality) {
		super(box, quality);
	}

	public PictureBox getBox() {
		return (PictureBox) rendered;
	}

	@Override
	public void render(Graphics2D graphics) {
		AffineTransform savedTransform = graphics.getTransform();
		Shape savedClip = graphics.getClip();

		float bW = rendered.getWidth();
		float bH = rendered.getHeight();

		// Work in the box's own rotated space, with the box corner at the origin.
		graphics.rotate(Math.toRadians(rendered.getRotation()), rendered.getX() + bW / 2f, rendered.getY() + bH / 2f);
		// The translate comes after the rotate, so the rotation is about the box center in page
		// space; for a box at (100, 50) that is 40 by 20, that center is (120, 60).
		graphics.translate(rendered.getX(), rendered.getY());
		// The shape is built at the origin because the translate already moved the origin to the
		// box corner; clip intersects with any clip the caller set.
		graphics.clip(new ShapeBuilder().build(getBox().getShape(), 0f, 0f, bW, bH));
		new DamagedBackgroundRenderer(bW, bH).render(graphics);

		graphics.setTransform(savedTransform);
		graphics.setClip(savedClip);
	}

}
