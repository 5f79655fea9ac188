package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.Renderer;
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
 * The CenterSpreadBackgroundRenderer is used for rendering the 
 * portion of a two-page spread corresponding to that page.
 */
public class CenterSpreadBackgroundRenderer implements Renderer {
	
	private final Picture background;
	private final PageSize size;
	private final AttachmentManager manager;
	private final PrintQuality quality;
	private final boolean isLeftPage;
	private final DamagedBackgroundRenderer damagedBackgroundRenderer;
	private final Logger logger;
	
	/**
	 * Create a new CenterSpreadBackgroundRenderer.
	 * @param background
	 * @param size
	 * @param manager
	 * @param quality
	 * @param damagedBackgroundRenderer
	 * @param isLeftPage
	 */
	public CenterSpreadBackgroundRenderer(Picture background, PageSize size, AttachmentManager manager, PrintQuality quality, DamagedBackgroundRenderer damagedBackgroundRenderer, boolean isLeftPage) {
	
		// Logging
		logger = Logger.getLogger(CenterSpreadBackgroundRenderer.class.getName());
		
		if (background == null) {
			throw new NullPointerException("The background argument can not be null.");
		} else {
			this.background = background;
		}
		
		if (size == null) {
			throw new NullPointerException("The size argument can not be null.");
		} else {
			this.size = size;
		}
		
		if (manager == null) {
			throw new NullPointerException("The manager argument can not be null.");
		} else {
			this.manager = manager;
		}
		
		if (quality == null) {
			throw new NullPointerException("The quality argument can not be null.");
		} else {
			this.quality = quality;
		}
		
		if (damagedBackgroundRenderer == null) {
			throw new NullPointerException("The damagedBackgroundRenderer can not be null.");
		} else {
			this.damagedBackgroundRenderer = damagedBackgroundRenderer;
		}
		
		// isLeftPage picks which half of the spread image this page shows.
		this.isLeftPage = isLeftPage;
		
	}
	
	/**
	 * Render the graphics to the given graphics context.
	 * @param graphics
	 */
	@Override
	public void render(Graphics2D graphics) {
		
		// The bleed
		float bleed = BackgroundRenderer.BACKGROUND_BLEED;
		
		// Calculate the size of the page (in points):
		float pW = (float) (size.getWidth() * 72.0);
		// The page size times 72 gives points, so a width of 8.5 gives 612.
		float pH = (float) (size.getHeight() * 72.0);
		
		// Calculate the size of the image:
		float iW = (pW * 2.0f) + (bleed * 2f);
		// The image spans both pages side by side, with bleed on the outer edges only. For 612 by
		// 792 pages and a bleed of 9, iW is 1242 and iH is 810.
		float iH = pH + (bleed * 2f);
		
		// Get the attachment if possible:
		AttachmentKey key = RenderUtil.getAttachmentForQuality(quality);
		boolean isUsable = RenderUtil.isUsablePicture(background);
		BufferedImage image = null;		
		try {
			if (isUsable && quality.equals(PrintQuality.PRINT)) {
				// At PRINT quality the image is requested at the size of the whole spread, not of
				// one page.
				image = manager.getImage(background, key, PixelUtil.pointsToPixels(iW, 300), PixelUtil.pointsToPixels(iH, 300));
			} else if (isUsable) {
				image = manager.getImage(background, key);
			} 
		} catch (Exception generic) {
			// This warning is logged under BackgroundRenderer's logger name. When the image ends
			// up null, the else branch logs a second warning under this class's logger.
			Logger.getLogger(BackgroundRenderer.class.getName()).log(Level.WARNING, String.format("The attachment for resource %s could not be loaded.", background.getHandle().getUUID()), generic);
		}
		
		// Left pages place the spread's left edge at -bleed. Right pages shift it a further page
		// width left, e.g. -621 for a 612 point page, so the right half starts at the origin.
		if (image != null) {
			
			// Create the transform:
			AffineTransform at = AffineTransform.getTranslateInstance(isLeftPage ? -bleed : -(pW + bleed), -bleed);
			// The image is stretched per axis to exactly the spread size.
			float pSX = iW / image.getWidth();
			float pSY = iH / image.getHeight();
			at.scale(pSX, pSY);
			
			// Save the clip, set a clip for this page, draw the page then restore the clip:
			Shape savedClip = graphics.getClip();
			// The clip is one page plus bleed on every side, so each page also shows a bleed-wide
			// strip of the other half across the center.
			graphics.clip(new Rectangle2D.Float(-bleed, -bleed, pW + (bleed * 2f), pH + (bleed * 2f)));
			graphics.drawImage(image, at, null);
			graphics.setClip(savedClip);
			
		} else {
		
			// Log:
			logger.log(Level.WARNING, String.format("The attachment for resource %s was not be found in the data store.", background.getHandle().getUUID()));
			
			// Use the error renderer to fill in the background:
			damagedBackgroundRenderer.render(graphics);
			
		}
		
	}
	
}
