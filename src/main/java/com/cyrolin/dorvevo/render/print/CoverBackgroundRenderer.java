package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.RenderUtil;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CoverBackgroundRenderer class renders the background 
 * for a cover resource.
 */
public class CoverBackgroundRenderer implements Renderer {

	private final Cover cover;
	private final AttachmentManager manager;
	private final PrintQuality quality;
	private final DamagedBackgroundRenderer damagedBackgroundRenderer;
	
	/**
	 * Create a new CoverBackgroundRenderer.
	 * @param cover
	 * @param manager
	 * @param quality
	 */
	public CoverBackgroundRenderer(Cover cover, AttachmentManager manager, PrintQuality quality) {
		
		// These arguments are not checked for null. A null cover fails on the next line with a
		// NullPointerException.
		this.cover = cover;
		this.manager = manager;
		this.quality = quality;
		
		// The damaged renderer covers only the cover's own area from the origin, not the bleed.
		this.damagedBackgroundRenderer = new DamagedBackgroundRenderer(cover.getWidth(), cover.getHeight());
		
	}
	
	/**
	 * The background is read from the cover on every render, so it reflects the cover's current
	 * state.
	 */
	public void render(Graphics2D graphics) {
		
		// Get the background for this page:
		Picture background = cover.getBackground();
		
		// Get the bleed for this cover:
		float bleed = cover.getBleed();
		// The bleed comes from the cover, and the cover size is used as is, without the factor of
		// 72, in the same units as the bleed. A width of 612 with a bleed of 9 gives w of 630.
		float w = cover.getWidth() + (bleed * 2f);
		float h = cover.getHeight() + (bleed * 2f);
		
		// Get the attachment if possible:
		AttachmentKey key = RenderUtil.getAttachmentForQuality(quality);
		boolean isUsable = RenderUtil.isUsablePicture(background);
		BufferedImage image = null;		
		try {
			// At PRINT quality the image is requested at the bled size at 300. Other qualities use
			// the stored attachment as is.
			if (isUsable && quality.equals(PrintQuality.PRINT)) {
				image = manager.getImage(background, key, PixelUtil.pointsToPixels(w, 300), PixelUtil.pointsToPixels(h, 300));
			} else if (isUsable) {
				image = manager.getImage(background, key);
			} 
		} catch (Exception generic) {
			Logger.getLogger(BackgroundRenderer.class.getName()).log(Level.WARNING, String.format("The attachment for resource %s could not be loaded.", background.getHandle().getUUID()), generic);
		}
		
		if (image != null) {
			
			// We have a background with data
			float pSX = w / image.getWidth();
			float pSY = h / image.getHeight();
			
			// Save the current clip area of the graphics context:
			Shape savedClip = graphics.getClip();
			
			// Create the transform:
			AffineTransform at = AffineTransform.getTranslateInstance(-bleed, -bleed);
			at.scale(pSX, pSY);
			
			// Set the clip to the cover's visible area:
			graphics.clip(new Rectangle2D.Float(-bleed, -bleed, w, h));
			
			// Draw the background:
			graphics.drawImage(image, at, null);
			
			// Restore the old clip:
			graphics.setClip(savedClip);
			
		} else {
		
			// No background with data, use the error renderer:
			damagedBackgroundRenderer.render(graphics);
			
		}
		
	}

	protected Cover getCover() {
		return cover;
	}

	protected AttachmentManager getManager() {
		return manager;
	}

	protected PrintQuality getQuality() {
		return quality;
	}
	
}
