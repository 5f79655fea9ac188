package com.cyrolin.dorvevo.enumerations;

/**
 * Keys for the renditions and source data attached to a picture. values() and ordinal() follow
 * declaration order, so reordering the keys changes both.
 */
public enum AttachmentKey {
	// ------------------------------------------------------------------------
	/**-
	 * This key corresponds to a tile-size version of a render of this picture.
	 */
	THUMBNAIL,
	// ------------------------------------------------------------------------
	/**-
	 * This key corresponds to a low resolution work in progress version of the
	 * underlying image.
	 */
	DRAFT,
	// ------------------------------------------------------------------------
	/**-
	 * This corresponds to a screen resolution version of a picture which is
	 * used to render the picture on the canvas.
	 */
	SCREEN,
	// ------------------------------------------------------------------------
	/**-
	 * This corresponds to a final print resolution version of the underlying 
	 * image.
	 */
	PRINT, 
	// ------------------------------------------------------------------------
	/**-
	 * This attachment holds the data telling us from whence this picture came.
	 */
	DATA,
	// ------------------------------------------------------------------------
	PAGE_THUMBNAIL
	// ------------------------------------------------------------------------
} // end enum AttachmentKey
