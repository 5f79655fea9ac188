/*
 * Paints one attachment image for a resource, stretched to fill the component. setPortraitHandle
 * stores the handle and asks for a repaint. Each paint fetches the THUMBNAIL image from the
 * AttachmentManager and draws nothing if there is no handle or no image.
 */
package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PortraitLabel extends JComponent {

	private static final long serialVersionUID = -1554883374586795103L;

	private ResourceHandle handle;
	private AttachmentKey key = AttachmentKey.THUMBNAIL;
	private AttachmentManager dsServices;
	
	public PortraitLabel(AttachmentManager dsServices) {
		this.dsServices = dsServices;
	}
	
	public void setPortraitHandle(ResourceHandle handle) {
		this.handle = handle;
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics graphics) {
		Dimension size = getSize();

		if ((handle != null) && (key != null)) {
			// The image is fetched again on every paint rather than kept in a field.
			BufferedImage image = dsServices.getImage(handle, key); 

			if (image != null) {
				Graphics2D g2d = (Graphics2D) graphics;
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				// Drawn at the full width and height, so the aspect ratio is not kept: a 100×50
				// image in an 80×80 component becomes 80×80.
				graphics.drawImage(image, 0, 0, size.width, size.height, null);
			}	
		}
	}
}
