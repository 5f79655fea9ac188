/*
 * Screen view for one page of a centre-spread background; the superclass receives the left/right
 * flag. Nothing is loaded asynchronously, so the status is set to DONE in the constructor and
 * render() goes straight to the inherited renderer. That drawing is clipped to the page, given as
 * inches times 72. run(), dispose() and both placeholder methods have empty bodies.
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.enumerations.LoadStatus;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.print.CenterSpreadBackgroundRenderer;
import com.cyrolin.dorvevo.render.print.DamagedBackgroundRenderer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class CenterSpreadBackgroundView extends CenterSpreadBackgroundRenderer implements Viewable{

    private LoadStatus status = LoadStatus.WAITING;
    private PageSize size;

    public CenterSpreadBackgroundView(Picture background, PageSize size, AttachmentManager manager, PrintQuality quality, DamagedBackgroundRenderer damagedBackgroundRenderer, boolean isLeftPage){
	super(background, size, manager, quality, damagedBackgroundRenderer, isLeftPage);
	this.size = size;
	// Marked DONE at construction because run() performs no loading for this view.
	status = LoadStatus.DONE;
    }
    
    public void dispose() {
	
    }

    public void run() {
	
    }
    
    public void render(Graphics2D graphics){

	if (status.equals(LoadStatus.WAITING)){
	    renderLoadingPlaceHolder(graphics);
	} else if (status.equals(LoadStatus.FAILED)){
	    renderMissingPlaceHolder(graphics);
	} else if (status.equals(LoadStatus.DONE)){
	    // The clip is the page in inches times 72; for example, 8.5 x 11 gives 612 x 792. clip()
	    // intersects it with the current clip, and the saved clip is restored after drawing.
	    Rectangle2D.Float viewClip = new Rectangle2D.Float(0, 0, (float) (size.getWidth() * 72.0), (float) (size.getHeight() * 72.0));
	    Shape savedClip = graphics.getClip();
	    graphics.clip(viewClip);
	    super.render(graphics);
	    graphics.setClip(savedClip);
	}
    }

    private void renderLoadingPlaceHolder(Graphics2D graphics){
    }

    private void renderMissingPlaceHolder(Graphics2D graphics){
    }
    
}
