package com.cyrolin.dorvevo.enumerations;

/**
 * The constants use mixed case, so name() and valueOf() expect "SinglePage", not "SINGLE_PAGE".
 */
public enum DisplayMode {
	SinglePage, DoublePage, Spread, Cover
} // end enum DisplayMode
