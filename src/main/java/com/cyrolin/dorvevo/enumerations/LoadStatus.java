package com.cyrolin.dorvevo.enumerations;

// ----------------------------------------------------------------------------
/**-
 * This declares a list of mutually exclusive load states which apply to each
 * picture.
 */
public enum LoadStatus {
	// ------------------------------------------------------------------------
	/**-
	 * The picture is waiting to be loaded.
	 */
	WAITING,
	// ------------------------------------------------------------------------
	/**-
	 * The picture failed to load.
	 */
	FAILED,
	// ------------------------------------------------------------------------
	/**-
	 * The picture has been loaded.
	 */
	DONE
	// ------------------------------------------------------------------------
} // end enum LoadStatus
