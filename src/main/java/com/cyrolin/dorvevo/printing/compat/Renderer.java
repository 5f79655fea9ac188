package com.cyrolin.dorvevo.printing.compat;

import java.awt.Graphics2D;

/**
 * This interface defines the contract for the DorveVo renderers.
 * 
 */
public interface Renderer {

	/**
	 * Renders the model object contained in the implementing class to the
	 * {@code graphics} argument.
	 * 
	 * @param graphics
	 *            the graphics context to which the graphic will be rendered.
	 */
	void render(Graphics2D graphics);
}
