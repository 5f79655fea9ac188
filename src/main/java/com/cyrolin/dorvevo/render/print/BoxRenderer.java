package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.render.Renderer;

/**
 * The BoxRenderer class defines the methods for 
 * rendering a Box. All creators of BoxRenderers should
 * extend this class.
 */
public abstract class BoxRenderer implements Renderer {

	/**
	 * The box is fixed for the renderer's lifetime. Quality can be changed later through
	 * setQuality.
	 */
	protected final Box rendered;
	protected PrintQuality quality;
	
	/**
	 * Create a renderer for the given box and 
	 * render it at the given quality.
	 * @param rendered
	 * @param quality
	 */
	protected BoxRenderer(Box rendered, PrintQuality quality) {
		
		if (rendered == null) {
			throw new NullPointerException("The rendered argument can not be null.");
		} else {
			this.rendered = rendered;
		}
		
		if (quality == null) {
			throw new NullPointerException("The quality argument can not be null.");
		} else {
			this.quality = quality;
		}
		
	}
	
	/**
	 * Gets the Box rendered by this.
	 * @return
	 */
	public abstract Box getBox();
	
	/**
	 * Get the quality of rendering for this.
	 * @return
	 */
	public PrintQuality getQuality() {
		return quality;
	}
	
	/**
	 * Set the quality of rendering for this.
	 * @param quality
	 */
	public void setQuality(PrintQuality quality) {
		// A null quality is rejected here as in the constructor, so quality is never null.
		if (quality == null) {
			throw new NullPointerException("The quality argument can not be null.");
		} else {
			this.quality = quality;
		}
	}
	
}
