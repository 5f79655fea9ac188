package com.cyrolin.dorvevo.thumbnail;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * This class provides a utility function to create a cover thumbnail image
 * based on the cover and the current attachment manager.
 */
public class CoverThumbnailImageCreator {
	private final AttachmentManager attachmentManager;
	
	public CoverThumbnailImageCreator(AttachmentManager attachmentManager) {
		this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
	}
	
	/**
	 * Renders cover into a thumbnail image.
	 */
	public BufferedImage createCoverImage(Cover cover) {
		float width  = cover.getWidth();
		float height = cover.getHeight();
		
		//scale needed to fit the page into the target width and height fields.
		double pageScale = Math.max(150.0F / width, 150.0F / height);
		
		// Math.max makes the shorter side exactly 150 and the other larger. For example, a 600x800
		// cover gives max(0.25, 0.1875) = 0.25, so 150x200.
		width  = PixelUtil.intRound(width * pageScale);
		height = PixelUtil.intRound(height * pageScale);
		
		BufferedImage thumbnail = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = thumbnail.createGraphics();
		
		g2d.setBackground(Color.white);
		g2d.clearRect(0, 0, (int) width, (int) height);
		// After scaling, the renderer draws in cover units.
		g2d.scale(pageScale, pageScale);
		
		ThumbnailCoverRenderer coverRenderer = new ThumbnailCoverRenderer(cover,attachmentManager);
		coverRenderer.render(g2d);
		g2d.dispose();
		
		return thumbnail;
	}
}
