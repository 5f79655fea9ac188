package com.cyrolin.dorvevo.render;

import java.awt.Graphics2D;

/**
 * The Renderer interface defines the capabilities
 * a renderer should provide in order to participate 
 * in the rendering process.
 */
public interface Renderer {

	/**
	 * Render this to graphics.
	 * @param graphics
	 */
	public void render(Graphics2D graphics);
	
}
