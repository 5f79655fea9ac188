/*
 * A DataFlavor built from a MIME type string that can also carry a PictureRole; the role stays
 * null until setRole is called.
 */
package com.cyrolin.dorvevo.dragndrop;

import com.cyrolin.dorvevo.enumerations.PictureRole;

import java.awt.datatransfer.DataFlavor;

public class PictureTileDataFlavor extends DataFlavor {
	// ------------------------------------------------------------------------
	private PictureRole role;

	// ------------------------------------------------------------------------
	public PictureTileDataFlavor(String type) throws ClassNotFoundException {
		// The superclass throws ClassNotFoundException when the type string names a class that
		// cannot be loaded.
		super(type);
	} // end constructor

	// ------------------------------------------------------------------------
	public PictureRole getRole() {
		return role;
	} // end getRole

	// ------------------------------------------------------------------------
	public void setRole(PictureRole role) {
		this.role = role;
	} // end setRole
} // end class PictureTileDataFlavor
