package com.cyrolin.dorvevo.enumerations;

/**
 * With no toString override, name() is the text form. Only STICKY is documented as able to detach
 * from its parent and re-anchor.
 */
public enum LabelStyle {
	// ------------------------------------------------------------------------
	UNDER,
	// ------------------------------------------------------------------------
	SIDE,
	// ------------------------------------------------------------------------
	/**-
	 * This label moves around as its parent moves, but can detach from
	 * its parent, move where ever the user drags it to, anchor there
	 * and continue moving with its parent.
	 */
	STICKY
	// ------------------------------------------------------------------------
} // end enum LabelStyle
