/*
 * Renders a cover as a box container, supplying a CoverBackgroundRenderer through the background
 * hook.
 */
package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;

public class CoverRenderer extends BoxContainerRenderer {

    public CoverRenderer(final Cover cover, final AttachmentManager manager,
                        final PrintQuality quality, final boolean renderBackground) {
        super(cover, manager, quality, renderBackground);
    }

    /**
     * Returns null when the container has no background; otherwise the cast requires the container
     * to be a Cover.
     */
    @Override
    protected Renderer getBackgroundRendererForContainer(final BoxContainer container) {
        Renderer renderer = null;
        if(container.getBackground() != null) {
            renderer = new CoverBackgroundRenderer((Cover)container,
                    getDataStoreServices(), getQuality());
        }
        return renderer;
    }
}
