/*
 * Draws a picture box by loading the picture's attachment at the quality-dependent key, turning it
 * into a BufferedImage, then painting an optional shadow, the box fill, the picture clipped to the
 * box shape, and the border. When no image results, because loading threw or the format is not
 * usable, a warning is logged and the damaged-picture renderer draws instead. The shadow bitmap is
 * cached in a field until flushShadowCache clears it. The caller's transform and clip are put back
 * before render returns.
 */
package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.Shadow;
import com.cyrolin.dorvevo.render.print.DamagedPictureBoxRenderer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.ImageUtil;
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

import magick.MagickImage;

/**
 * A class that renders a PictureBox instance.
 */
public class PictureBoxRenderer extends BoxRenderer {

	private final AttachmentManager manager;
	private final BoxFillRenderer fillRenderer;
	private final BoxBorderRenderer borderRenderer;
	private final DamagedPictureBoxRenderer damagedPictureRenderer;

	private final Logger logger = 
			Logger.getLogger(PictureBoxRenderer.class.getName());

	/**
	 * Built on the first render that finds a shadow and reused after that, so later renders skip
	 * the offscreen drawing until flushShadowCache sets it back to null.
	 */
	private BufferedImage shadowImage;
	
	/**
	 * Initializes the PictureBoxRenderer instance.
	 * 
	 * @param box
	 *            the box to be rendered
	 * @param manager
	 *            the data store services instance
	 * @param quality
	 *            the print quality to be applied to the rendering
	 */
	public PictureBoxRenderer(PictureBox box, AttachmentManager manager,
			PrintQuality quality) {
		super(box, quality);

		if (manager == null)
			throw new NullPointerException(
					"The manager argument can not be null.");
		this.manager = manager;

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

	public void flushShadowCache() {
		shadowImage = null;
	}
	
	@Override
	public void render(Graphics2D graphics) {

		PictureBox box = ((PictureBox) rendered);
		AffineTransform savedTransform = graphics.getTransform();
		Shape savedClip = graphics.getClip();
		
		Picture picture = box.getPicture();
		ShapeType shape = box.getShape();
		
		if (picture != null) {

			final float pX = box.getPictureX();
			final float pY = box.getPictureY();
			// Clamping to at least 1 keeps the scale factors and pixel sizes below positive, so a
			// zero-width picture becomes 1 point wide.
			final float pW = Math.max(box.getPictureWidth(), 1f);
			final float pH = Math.max(box.getPictureHeight(), 1f);

			final AttachmentKey key =
					RenderUtil.getAttachmentForQuality(quality);

			BufferedImage image = null;
			MagickImage magickImage = null;
			
			try {
				magickImage = manager.getMagickImage(picture.getHandle(), key);
				boolean printable = RenderUtil.isUsableFormat(
						magickImage.getImageFormat());
				
				// Only PRINT quality converts at a size derived from the picture's point size at
				// 300; other qualities use the screen image.
				if (printable && quality.equals(PrintQuality.PRINT)) {
					magickImage.setQuality(95);
					image = ImageUtil.magickImageToBufferedImage(magickImage, 
							PixelUtil.pointsToPixels(pW, 300), 
							PixelUtil.pointsToPixels(pH, 300));
				} else if ( printable)
					image = ImageUtil.getScreenImage(magickImage);
				else {
					// Here image stays null, so the damaged-picture branch below runs and logs a
					// second warning.
					logger.log(Level.WARNING, String.format("Picture %s uses " +
							"the blacklisted %s format.  It cannot be printed.", 
							picture.getHandle().getUUID(), 
							picture.getExtension()));
				}
			} catch ( Exception generic) {
				logger.log(Level.WARNING, String.format("The attachment for " +
						"resource %s could not be loaded.", 
						picture.getHandle().getUUID()), generic);
			} finally {
				// The native image is destroyed whether conversion succeeded or threw.
				if ( magickImage != null)
					magickImage.destroyImages();
			}

			if (image != null) {
	
				final float bX = box.getX();
				final float bY = box.getY();
				final float bW = Math.max(box.getWidth(), 1f);
				final float bH = Math.max(box.getHeight(), 1f);
				final float bCX = bX + bW / 2f;
				final float bCY = bY + bH / 2f;
				final double bR = Math.toRadians(box.getRotation());
	
				// Scale maps image pixels to picture points; for example, a 144-point-wide picture
				// from a 600-pixel image gives 0.24.
				final float pSX = pW / image.getWidth();
				final float pSY = pH / image.getHeight();
				final float pCX = pX + pW / 2f;
				final float pCY = pY + pH / 2f;
				final double pR = Math.toRadians(box.getPictureRotation());
				
				ShapeBuilder shapeBuilder = new ShapeBuilder();
				Shape border = shapeBuilder.build(shape, bX, bY, bW, bH);
				
				final Shadow shadow = box.getShadow();
				if ( shadow != null) {
					
					if ( shadowImage == null) {
						// The shadow source has the box's size, and the translate by minus bX and
						// bY puts the box's top-left corner at the buffer origin, so the clip
						// shape is built at 0,0 with the buffer's size.
						BufferedImage shadowSource = new BufferedImage(
								(int) Math.ceil(bW), (int) Math.ceil(bH), 
								BufferedImage.TYPE_INT_ARGB);
						
						AffineTransform at = 
								AffineTransform.getRotateInstance(pR, pCX, pCY);
						at.translate(pX, pY);
						at.scale(pSX, pSY);
	
						Graphics2D sourceGraphics = 
								shadowSource.createGraphics();
						sourceGraphics.translate(-bX, -bY);
						sourceGraphics.drawImage(image, at, null);
						sourceGraphics.dispose();
						ShadowBuilder builder = new ShadowBuilder(shadow);

						float bCW = shadowSource.getWidth();
						float bCH = shadowSource.getHeight();
						Shape builderClip = shapeBuilder.build(shape, 0f, 0f, 
								bCW, bCH);

						shadowImage = builder.buildShadow(shadowSource, builderClip);
					}
					
					final float sX = bX + shadow.getXOffset();
					final float sY = bY + shadow.getYOffset();
					
					AffineTransform at = 
							AffineTransform.getTranslateInstance(sX, sY);
					
					// Rotating about the box centre, drawing, then rotating back leaves the
					// transform as it was before the fill renderer runs.
					graphics.rotate(bR, bCX, bCY);
					graphics.drawImage(shadowImage, at, null);
					graphics.rotate(-bR, bCX, bCY);
				}
				
				fillRenderer.render(graphics);
				
				// The box rotation is applied before clipping, so the clip follows the rotated
				// shape; the picture transform then rotates about the picture centre, moves to the
				// picture origin and scales pixels to points.
				graphics.rotate(bR, bCX, bCY);
				graphics.clip(border);
				
				AffineTransform at = AffineTransform.getRotateInstance(pR, pCX, pCY);
				at.translate(pX, pY);
				at.scale(pSX, pSY);
				
				graphics.drawImage(image, at, null);
				
				// Transform and clip are restored before the border is drawn, so the border is not
				// cut by the shape clip.
				graphics.setTransform(savedTransform);
				graphics.setClip(savedClip);
				borderRenderer.render(graphics);
			} else {
				logger.warning(String.format("The attachment for resource %s " +
						"was not found in the data store.", 
						picture.getHandle().getUUID()));
				damagedPictureRenderer.render(graphics);
			}
		}
		
		// This restore also covers the null-picture and damaged-picture paths.
		graphics.setTransform(savedTransform);
		graphics.setClip(savedClip);
	}

}
