/*
 * Two label positions, leading or trailing, with no behavior attached in this enum.
 */
package com.cyrolin.dorvevo.enumerations;

public enum LabelOrientation {
	// ------------------------------------------------------------------------
	LEADING,
	// ------------------------------------------------------------------------
	TRAILING
	// ------------------------------------------------------------------------
} // end enum LabelOrientation
