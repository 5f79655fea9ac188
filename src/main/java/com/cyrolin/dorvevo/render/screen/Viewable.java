/*
 * Joins Renderer and Runnable so that each screen view can be drawn, load its resources when run,
 * and release them through dispose().
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.render.Renderer;

public interface Viewable extends Renderer, Runnable{

    public void dispose();

}
