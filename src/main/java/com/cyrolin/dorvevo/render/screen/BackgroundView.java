/*
 * Shows a page background on screen, choosing between a gray "Loading Background" placeholder, a
 * red "Damaged Background" placeholder and the inherited print renderer according to a load
 * status. run() asks the attachment manager for the background image under the SCREEN key and then
 * sets the status to DONE, so render() shows the loading placeholder until run() has completed.
 * dispose() removes the background's handle from the manager's resource cache. Both placeholders
 * and the real drawing are clipped to a page rectangle built from the page size at 72.0 per inch.
 * Each graphics setting that is changed is put back before returning.
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.LoadStatus;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.print.BackgroundRenderer;
import com.cyrolin.dorvevo.render.print.DamagedBackgroundRenderer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class BackgroundView extends BackgroundRenderer implements Viewable{

    private static final String[] LOADING_BACKGROUND_TEXT = {"Loading", "Background"};
    private static final String[] DAMAGED_BACKGROUND_TEXT = {"Damaged", "Background"};
    /**
     * Starts as WAITING and is moved to DONE by run(); render() reads it to pick what to draw.
     */
    private LoadStatus status = LoadStatus.WAITING;
    /**
     * Kept here so getPageBounds can rebuild the page rectangle on every call.
     */
    private PageSize size;

    public BackgroundView(AttachmentManager manager, Picture background, PageSize size, PrintQuality quality, DamagedBackgroundRenderer damagedBackgroundRenderer){
	super(manager, background, size, quality, damagedBackgroundRenderer);
	this.size = size;
    }

    public void dispose() {
	if (getBackground() != null){
	    getManager().getResourceCache().remove(getBackground().getHandle());
	}
    }

    /**
     * The image returned by the manager is not stored here. The status becomes DONE even when
     * there is no background, and render() then draws nothing.
     */
    public void run() {
	if (getBackground() != null){
	    getManager().getImage(getBackground().getHandle(), AttachmentKey.SCREEN);
	}
	status = LoadStatus.DONE;
    }
    
    public void render(Graphics2D graphics){

	Picture background = getBackground();
	
	// A null background matches none of the three branches, so nothing at all is drawn.
	if (background != null && status.equals(LoadStatus.WAITING)){
	    //loading background
	    renderLoadingPlaceHolder(graphics);
	} else if (background != null && status.equals(LoadStatus.FAILED)){
	    //background has issue
	    renderMissingPlaceHolder(graphics);
	} else if (background != null && status.equals(LoadStatus.DONE)){
	    //background is loaded
	    //clip the background to remove overflow beyond page bounds
	    Shape savedClip = graphics.getClip();
	    // clip() intersects with the caller's clip, so the page rectangle can only narrow an
	    // existing clip, never widen it.
	    graphics.clip(getPageBounds());

	    // Any exception from the print renderer is turned into the damaged placeholder, and the
	    // saved clip is still restored afterwards.
	    try {
		super.render(graphics);
	    } catch (Exception exception){
		renderMissingPlaceHolder(graphics);
	    }

	    graphics.setClip(savedClip);
	}
    }

    private void renderLoadingPlaceHolder(Graphics2D graphics){

	Shape savedClip = graphics.getClip();
	Color savedColor = graphics.getColor();
	Stroke savedStroke = graphics.getStroke();
	Font savedFont = graphics.getFont();

	Rectangle2D pageBounds = getPageBounds();

	//placeholder text in gray
	graphics.setColor(Color.GRAY);
	graphics.setClip(pageBounds);

	Font font = new Font("Sans-serif", Font.PLAIN, 36);
	graphics.setFont(font);
	FontMetrics fontMetrics = graphics.getFontMetrics();

	// The block of lines is centred vertically and y is the baseline of the first line. With an
	// 11-inch page, a 792-high rectangle and a font height of 42, y = 396 - (42*2)/2 = 354. The
	// product is integer-divided before it is subtracted.
	double y = (pageBounds.getHeight()/2) - ((fontMetrics.getHeight() * LOADING_BACKGROUND_TEXT.length)/2);
	for (String string : LOADING_BACKGROUND_TEXT){
	    // Each line is centred on its own. stringWidth/2 is integer division, so an odd width
	    // drops half a pixel.
	    double x = pageBounds.getX() + (pageBounds.getWidth()/2) - (fontMetrics.stringWidth(string)/2);
	    graphics.drawString(string, PixelUtil.intRound(x), PixelUtil.intRound(y));
	    y += fontMetrics.getHeight();
	}

	graphics.setFont(savedFont);
	graphics.setStroke(savedStroke);
	graphics.setColor(savedColor);
	graphics.setClip(savedClip);
    }

    /**
     * Same layout and state handling as the loading placeholder, but in red with the damaged text.
     */
    private void renderMissingPlaceHolder(Graphics2D graphics){

	Shape savedClip = graphics.getClip();
	Color savedColor = graphics.getColor();
	Stroke savedStroke = graphics.getStroke();
	Font savedFont = graphics.getFont();

	Rectangle2D pageBounds = getPageBounds();
	
	//placeholder text in red
	graphics.setColor(Color.RED);
	graphics.setClip(pageBounds);

	Font font = new Font("Sans-serif", Font.PLAIN, 36);
	graphics.setFont(font);
	FontMetrics fontMetrics = graphics.getFontMetrics();

	double y = (pageBounds.getHeight()/2) - ((fontMetrics.getHeight() * DAMAGED_BACKGROUND_TEXT.length)/2);
	for (String string : DAMAGED_BACKGROUND_TEXT){
	    double x = pageBounds.getX() + (pageBounds.getWidth()/2) - (fontMetrics.stringWidth(string)/2);
	    graphics.drawString(string, PixelUtil.intRound(x), PixelUtil.intRound(y));
	    y += fontMetrics.getHeight();
	}

	graphics.setFont(savedFont);
	graphics.setStroke(savedStroke);
	graphics.setColor(savedColor);
	graphics.setClip(savedClip);

    }

    /**
     * The rectangle is always anchored at 0,0. Its width and height come from the page size in
     * inches, converted with a resolution of 72.0.
     */
    private Rectangle2D getPageBounds(){
	double x = 0;
	double y = 0;
	double w = PixelUtil.inchesToPixels(size.getWidth(), 72.0);
	double h = PixelUtil.inchesToPixels(size.getHeight(), 72.0);
	return new Rectangle2D.Double(x, y, w, h);
    }

}
