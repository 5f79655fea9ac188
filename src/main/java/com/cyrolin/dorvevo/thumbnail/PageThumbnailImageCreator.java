package com.cyrolin.dorvevo.thumbnail;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * This class provides a utility function to create a page thumbnail image
 * based on the page, partner, and the current attachment manager.
 */
public class PageThumbnailImageCreator {
	private final AttachmentManager attachmentManager;
	
	public PageThumbnailImageCreator(AttachmentManager attachmentManager) {
		this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
	}
	
	/**
	 * Renders page and partner into a thumbnail image.
	 */
	public BufferedImage createPageImage(Page page, Page partner) {
		// The renderer draws the page together with its partner.
		ThumbnailPageRenderer renderer = new ThumbnailPageRenderer(page,partner,attachmentManager);
		
		float width  = page.getWidth();
		float height = page.getHeight();
		
		//scale needed to fit the page into the target width and height fields.
		double pageScale = Math.max(150.0F / width, 150.0F / height);
		
		// Example: a 612x792 page gives max(0.245, 0.189) = 0.245, so 150x194.
		width  = PixelUtil.intRound(width * pageScale);
		height = PixelUtil.intRound(height * pageScale);
		
		BufferedImage thumbnail = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = thumbnail.createGraphics();
		
		// dispose runs in finally so the graphics context is released even if rendering throws.
		try {
			g2d.setBackground(Color.white);
			g2d.clearRect(0, 0, (int) width, (int) height);
			g2d.scale(pageScale, pageScale);
			
			renderer.render(g2d);
		} finally {
			g2d.dispose();
		}
		
		return thumbnail;
	}
}
