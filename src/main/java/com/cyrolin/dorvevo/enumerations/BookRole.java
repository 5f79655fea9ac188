/*
 * Two roles a book can take, master or satellite; nothing in this enum attaches behavior to
 * either.
 */
package com.cyrolin.dorvevo.enumerations;

public enum BookRole {
	// ------------------------------------------------------------------------
	MASTER,
	// ------------------------------------------------------------------------
	SATELLITE
	// ------------------------------------------------------------------------
} // end enum BookRole
