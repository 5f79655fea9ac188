package com.cyrolin.dorvevo.enumerations;

/**
 * How a desktop book is handed in; stored by name().
 */
public enum DesktopSubmissionMethod {
	// ------------------------------------------------------------------------
	ONLINE,
	// ------------------------------------------------------------------------
	BY_MAIL
	// ------------------------------------------------------------------------
} // end enum DesktopSubmissionMethod
