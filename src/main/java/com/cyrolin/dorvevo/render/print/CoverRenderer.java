package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;

/**
 * The CoverRenderer class is used for rendering the 
 * overall layout for a cover, including renderering
 * all of the Boxes on the cover.
 */
public class CoverRenderer extends BoxContainerRenderer {

	public CoverRenderer(Cover cover, AttachmentManager manager, PrintQuality quality, boolean renderBackground) {
		super(cover, manager, quality, renderBackground);
	}

	@Override
	protected Renderer getBackgroundRendererForContainer(BoxContainer container) {
		// This returns null when the cover has no background, which makes BoxContainerRenderer
		// skip the background. It runs from the superclass constructor.
		Renderer renderer = null;
		if (container.getBackground() != null) {
			// The cast holds because the container passed here is the Cover given to this class's
			// constructor.
			renderer = new CoverBackgroundRenderer((Cover)container, getDataStoreServices(), getQuality());
		}
		return renderer;
	}

}
