/*
 * Screen view for a cover background built on the print renderer. run() fetches the cover's
 * background image under the SCREEN key, and dispose() removes that SCREEN entry from the resource
 * cache. render() discards any exception thrown by the print renderer, so a failing cover leaves
 * whatever was drawn before the failure.
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.LoadStatus;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.print.CoverBackgroundRenderer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Graphics2D;

public class CoverBackgroundView extends CoverBackgroundRenderer implements Viewable{

    private LoadStatus status = LoadStatus.WAITING;

    public CoverBackgroundView(Cover cover, AttachmentManager manager, PrintQuality quality){
	super(cover, manager, quality);
    }
    
    public void dispose() {
	Picture background = this.getCover().getBackground();
	if (background != null){
	    // Unlike BackgroundView, the removal passes the SCREEN key along with the handle.
	    getManager().getResourceCache().remove(background.getHandle(), AttachmentKey.SCREEN);
	}
    }

    public void render(Graphics2D graphics){
	try {
	    super.render(graphics);
	} catch (Exception exception){
	    //rendering failures are ignored
	}
    }

    public void run() {
	Cover cover = getCover();
	Picture background = cover != null ? cover.getBackground() : null;
	// A null cover or a missing background skips the fetch, but the status still becomes DONE.
	if (background != null) {
	    getManager().getImage(background.getHandle(), AttachmentKey.SCREEN);
	}
	status = LoadStatus.DONE;
    }

}
