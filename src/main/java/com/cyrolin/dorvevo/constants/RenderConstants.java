/*
 * Holds bleed values used in rendering; the class cannot be instantiated.
 */
package com.cyrolin.dorvevo.constants;

public class RenderConstants
{
  public static final float DEFAULT_BLEED = 0.125F; // One-eighth inch
  public static final float BLEED_MARGIN = 0.5F;

  private RenderConstants () {}
}
