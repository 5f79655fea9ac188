package com.cyrolin.dorvevo.enumerations;

/**
 * Both choices mean custom endsheet artwork. They differ only in whether the back repeats the
 * front artwork or gets its own.
 */
public enum CustomEndsheetPlacement {
	// ------------------------------------------------------------------------
	/**-
	 * Different artwork is used for the front and back of the book.
	 */
	FRONT_AND_BACK {
		@Override
		public String toString() {
			return "Different artwork for front and back";
		}
	}, // end FRONT_AND_BACK
	// ------------------------------------------------------------------------
	/**-
	 * The same artwork is used for the front and back of the book.
	 */
	FRONT_AND_BACK_DUPLICATED {
		@Override
		public String toString() {
			return "Same artwork for front and back";
		}
	}; // end FRONT_AND_BACK_DUPLICATED
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();


}
