/*
 * Choices for which inside covers, if any, carry custom printing: none, front, back or both.
 */
package com.cyrolin.dorvevo.enumerations;

public enum CustomInsideCoverPlacement {
	// ------------------------------------------------------------------------
	/**-
	 * The inside will be blank.
	 */
	NONE {
		@Override
		public String toString() {
			return "None";
		}
	}, // end NONE
	INSIDE_FRONT_COVER {
		@Override
		public String toString() {
			return null;
		}
	}, // end INSIDE_FRONT_COVER
	INSIDE_BACK_COVER {
		@Override
		public String toString() {
			return null;
		}
	}, // end INSIDE_BACK_COVER
	/**
	 * INSIDE_BOTH_COVERS is its own constant rather than a mix of the front and back ones, so code
	 * testing for front printing must also accept it.
	 */
	INSIDE_BOTH_COVERS {
		@Override
		public String toString() {
			return null;
		}
	}; // end INSIDE_BOTH_COVERS
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();


}
