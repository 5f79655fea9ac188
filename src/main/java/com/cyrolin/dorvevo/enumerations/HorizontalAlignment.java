package com.cyrolin.dorvevo.enumerations;

public enum HorizontalAlignment {
	/**
	 * The constants use mixed case, so valueOf() expects "Left", "Center" or "Right".
	 */
	Left, Center, Right
} // end enum HorizontalAlignment
