package com.cyrolin.dorvevo.enumerations;

public enum EditorViewMode {
	/**
	 * There is no toString override, so name(), such as TWO_PAGE_SPREAD, is what gets shown.
	 */
	SINGLE_PAGE, TWO_PAGE, TWO_PAGE_SPREAD
} // end enum EditorViewMode
