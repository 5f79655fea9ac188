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
 * The BackgroundRenderer class is used for rendering the background
 * for non-cover resources. It supports rendering at various 
 * qualities and it uses a DamagedBackgroundRenderer to 
 * draw the background if the resource for the background can not be found.
 */
public class BackgroundRenderer implements Renderer {
	
	/**
	 * A background should render a bleed a bit outside 
	 * the printing area of a page. This is the amount of 
	 * bleed that should be used if none is explicitly given.
	 * The value is in points.
	 */
	public static final float BACKGROUND_BLEED = 9.0f;
	
	/**
	 * All five collaborators are required. The constructor rejects a null for any of them with a
	 * NullPointerException, so render never has to check them.
	 */
	private final AttachmentManager manager;
	private final Picture background;
	private final PageSize size;
	private final PrintQuality quality;
	private final DamagedBackgroundRenderer damagedBackgroundRenderer;
	
	/**
	 * Create a new BackgroundRenderer.
	 * @param manager The AttachmentManager to use for looking up the background's image.
	 * @param background  The background to be rendered.
	 * @param size The size of the page upon which the background will be rendered.
	 * @param quality The quality at which the background should be rendered.
	 * @param damagedBackgroundRenderer The renderer used when the background's image is unavailable.
	 */
	public BackgroundRenderer(AttachmentManager manager, Picture background, PageSize size, PrintQuality quality, DamagedBackgroundRenderer damagedBackgroundRenderer) {
		
		if (manager == null) {
			throw new NullPointerException("The manager argument can not be null.");
		} else {
			this.manager = manager;
		}
		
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
		
	}
	
	/**
	 * Render the graphics to the given graphics context.
	 * The height and width of the render area will be calculated
	 * from the page size.
	 * @param graphics
	 */
	@Override
	public void render(Graphics2D graphics) {
		
		// The bleed
		float bleed = BACKGROUND_BLEED;
		
		// Calculate the size of the page (in points):
		float w = (float) (size.getWidth() * 72.0) + (bleed * 2f);
		// The page size is multiplied by 72 to get points, and the bleed is added on both sides.
		// For example, 8.5 by 11 with a bleed of 9 gives 630 by 810 points.
		float h = (float) (size.getHeight() * 72.0) + (bleed * 2f);
		
		// Get the attachment if possible:
		AttachmentKey key = RenderUtil.getAttachmentForQuality(quality);
		// When the picture is not usable, no load is attempted and image stays null, so the
		// damaged renderer draws instead.
		boolean isUsable = RenderUtil.isUsablePicture(background);
		BufferedImage image = null;		
		try {
			// Only PRINT quality asks for an image sized to the bled area at 300. Other qualities
			// take the stored attachment at whatever size it has.
			if (isUsable && quality.equals(PrintQuality.PRINT)) {
				image = manager.getImage(background, key, PixelUtil.pointsToPixels(w, 300), PixelUtil.pointsToPixels(h, 300));
			} else if (isUsable) {
				image = manager.getImage(background, key);
			} 
		} catch (Exception generic) {
			// Any load failure is logged and swallowed. The image then stays null and the damaged
			// renderer draws instead of the background.
			Logger.getLogger(BackgroundRenderer.class.getName()).log(Level.WARNING, String.format("The attachment for resource %s could not be loaded.", background.getHandle().getUUID()), generic);
		}
		
		if (image != null) {
			
			// We have a background with data
			float pSX = w / image.getWidth();
			float pSY = h / image.getHeight();
			
			// Save the old clip:
			Shape savedClip = graphics.getClip();
			
			// Create the transform:
			AffineTransform at = AffineTransform.getTranslateInstance(-bleed, -bleed);
			// The scale applies to image coordinates before the translation, so the image's
			// top-left corner lands at (-bleed, -bleed).
			at.scale(pSX, pSY);
			
			// Set the clip and draw the image:
			graphics.clip(new Rectangle2D.Float(-bleed, -bleed, w, h));
			// The clip set just above is intersected with the caller's clip and restored right
			// after, so later drawing is not confined to this area.
			graphics.drawImage(image, at, null);
			
			// Restore the saved clip
			graphics.setClip(savedClip);
			
		} else {

			// No background with data, use the error renderer:
			damagedBackgroundRenderer.render(graphics);
			
		}
		
	}

	protected AttachmentManager getManager() {
		return manager;
	}

	protected Picture getBackground() {
		return background;
	}
	
}
