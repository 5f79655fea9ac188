/*
 * Draws a picture box on a page. render loads the picture's image from the attachment manager at a
 * size chosen by the print quality. It then draws, in this order, a cached drop shadow, the box
 * fill, the image placed, scaled and rotated inside the box outline, and the box border. When no
 * image can be obtained it draws the damaged placeholder instead. The shadow bitmap is kept
 * between calls until flushShadowCache is called, and the graphics transform and clip are restored
 * before returning.
 */
package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.Shadow;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.RenderUtil;
import com.cyrolin.dorvevo.util.ShadowBuilder;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The PictureBoxRenderer class renders a PictureBox: its shadow, fill, the picture clipped to the
 * box shape and the border. A picture that cannot be loaded is drawn as damaged.
 */
public class PictureBoxRenderer extends BoxRenderer {

	private final AttachmentManager manager;
	private final BoxFillRenderer fillRenderer;
	private final BoxBorderRenderer borderRenderer;
	/**
	 * Built once in the constructor for the same box, and used whenever the image is null.
	 */
	private final DamagedPictureBoxRenderer damagedPictureRenderer;

	/**
	 * Built on the first render with a shadow; flushShadowCache drops it.
	 */
	private BufferedImage shadowImage;

	public PictureBoxRenderer(PictureBox box, AttachmentManager manager, PrintQuality quality) {
		super(box, quality);

		if (manager == null) {
			throw new NullPointerException("The manager argument can not be null.");
		} else {
			this.manager = manager;
		}

		fillRenderer = new BoxFillRenderer(box);
		borderRenderer = new BoxBorderRenderer(box);
		damagedPictureRenderer = new DamagedPictureBoxRenderer(box, quality);
	}

	public PictureBox getBox() {
		return (PictureBox) rendered;
	}

	public AttachmentManager getManager() {
		return manager;
	}

	/**
	 * Call this after the box size, shape, shadow or picture changes; otherwise render keeps
	 * drawing the shadow built from the old state, because it rebuilds only when shadowImage is
	 * null.
	 */
	public void flushShadowCache() {
		shadowImage = null;
	}

	@Override
	public void render(Graphics2D graphics) {

		PictureBox box = (PictureBox) rendered;
		AffineTransform savedTransform = graphics.getTransform();
		Shape savedClip = graphics.getClip();

		Picture picture = box.getPicture();
		ShapeType shape = box.getShape();

		// A box without a picture draws nothing.
		if (picture != null) {

			final float pX = box.getPictureX();
			final float pY = box.getPictureY();
			// Floored at 1 point so that the scale factors and the requested pixel size stay
			// positive even for a zero-sized picture.
			final float pW = Math.max(box.getPictureWidth(), 1f);
			final float pH = Math.max(box.getPictureHeight(), 1f);

			// Only PRINT quality asks for the picture at its size at 300; other qualities take the
			// stored attachment as it is.
			AttachmentKey key = RenderUtil.getAttachmentForQuality(quality);
			BufferedImage image = null;
			try {
				// An unusable picture skips loading altogether; the image then stays null and the
				// damaged placeholder is drawn below.
				if (RenderUtil.isUsablePicture(picture) && quality.equals(PrintQuality.PRINT)) {
					image = manager.getImage(picture, key, PixelUtil.pointsToPixels(pW, 300), PixelUtil.pointsToPixels(pH, 300));
				} else if (RenderUtil.isUsablePicture(picture)) {
					image = manager.getImage(picture, key);
				} else {
					Logger.getLogger(PictureBoxRenderer.class.getName()).warning(String.format("Picture %s uses the blacklisted %s format.  It cannot be printed.", picture.getHandle().getUUID(), picture.getExtension()));
				}
			} catch (Exception generic) {
				Logger.getLogger(PictureBoxRenderer.class.getName()).log(Level.WARNING, String.format("The attachment for resource %s could not be loaded.", picture.getHandle().getUUID()), generic);
			}

			if (image != null) {

				final float bX = box.getX();
				final float bY = box.getY();
				final float bW = Math.max(box.getWidth(), 1f);
				final float bH = Math.max(box.getHeight(), 1f);
				final float bCX = bX + bW / 2f;
				final float bCY = bY + bH / 2f;
				final double bR = Math.toRadians(box.getRotation());

				// Image pixels are scaled onto the picture's size in points.
				final float pSX = pW / image.getWidth();
				final float pSY = pH / image.getHeight();
				final float pCX = pX + pW / 2f;
				final float pCY = pY + pH / 2f;
				final double pR = Math.toRadians(box.getPictureRotation());

				ShapeBuilder shapeBuilder = new ShapeBuilder();
				Shape border = shapeBuilder.build(shape, bX, bY, bW, bH);

				final Shadow shadow = box.getShadow();
				if (shadow != null) {
					if (shadowImage == null) {
						// The shadow source covers the unrotated box; the picture is drawn into it
						// with its own placement and rotation.
						BufferedImage shadowSource = new BufferedImage((int) Math.ceil(bW), (int) Math.ceil(bH), BufferedImage.TYPE_INT_ARGB);
						// The steps apply to image points in reverse order: the pixels are scaled
						// to points, moved to the picture's corner, then rotated by the picture's
						// own angle about its center.
						AffineTransform at = AffineTransform.getRotateInstance(pR, pCX, pCY);
						at.translate(pX, pY);
						at.scale(pSX, pSY);

						Graphics2D sourceGraphics = shadowSource.createGraphics();
						// Shifts page coordinates so that the box corner lands at the bitmap
						// origin; any part of the picture outside the box falls off the bitmap.
						sourceGraphics.translate(-bX, -bY);
						sourceGraphics.drawImage(image, at, null);
						sourceGraphics.dispose();

						// The outline is built at the origin to match the shifted bitmap, so the
						// shadow follows the box shape rather than the raw picture rectangle.
						Shape builderClip = shapeBuilder.build(shape, 0f, 0f, shadowSource.getWidth(), shadowSource.getHeight());
						shadowImage = new ShadowBuilder(shadow).buildShadow(shadowSource, builderClip);
					}

					// The shadow turns with the box about the box center.
					graphics.rotate(bR, bCX, bCY);
					// The cached bitmap is placed at the box corner plus the shadow offsets, in
					// the rotated frame set just above; the transform is reset afterwards so the
					// fill starts from the caller's transform.
					graphics.drawImage(shadowImage, AffineTransform.getTranslateInstance(bX + shadow.getXOffset(), bY + shadow.getYOffset()), null);
					graphics.setTransform(savedTransform);
				}

				// Drawn before the picture, so the image covers the fill inside the outline.
				fillRenderer.render(graphics);

				// The picture is clipped to the box shape in rotated space.
				graphics.rotate(bR, bCX, bCY);
				// The border outline was built in page coordinates, and the rotate above turns it
				// with the box; the clip is intersected with the caller's clip.
				graphics.clip(border);

				AffineTransform at = AffineTransform.getRotateInstance(pR, pCX, pCY);
				at.translate(pX, pY);
				at.scale(pSX, pSY);
				// This is the same transform as the shadow source but in page coordinates, so the
				// picture and its shadow line up apart from the shadow offsets.
				graphics.drawImage(image, at, null);

				// The border is drawn unclipped so its stroke is not cut off.
				graphics.setTransform(savedTransform);
				graphics.setClip(savedClip);
				borderRenderer.render(graphics);
			} else {
				Logger.getLogger(PictureBoxRenderer.class.getName()).warning(String.format("The attachment for resource %s was not found in the data store.", picture.getHandle().getUUID()));
				// The placeholder fills the box outline; no fill, shadow or border is drawn in
				// this case.
				damagedPictureRenderer.render(graphics);
			}
		}

		// Restores the caller's state on every path, including the damaged and no-picture ones.
		graphics.setTransform(savedTransform);
		graphics.setClip(savedClip);
	}

}
