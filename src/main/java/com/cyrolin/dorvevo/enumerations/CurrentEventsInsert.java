/*
 * Current events insert choices, each labelled by its toString. The page count and school level
 * appear only in the label text and the constant name, not as data, so code that needs a count
 * must map the constants itself.
 */
package com.cyrolin.dorvevo.enumerations;

public enum CurrentEventsInsert {
	// ------------------------------------------------------------------------
	/**-
	 * The book does not have any current events pages.
	 */
	NONE {
		@Override
		public String toString() {
			return "None";
		}
	}, // end NONE
	// ------------------------------------------------------------------------
	FOUR_PAGE_ELEMENTARY {
		@Override
		public String toString() {
			return "Four Page Elementary Current Events";
		}
	}, // end FOUR_PAGE_ELEMENTARY
	// ------------------------------------------------------------------------
	FOUR_PAGE_HIGH_SCHOOL {
		@Override
		public String toString() {
			return "Four Page High School Current Events";
		}
	}, // end FOUR_PAGE_HIGH_SCHOOL
	// ------------------------------------------------------------------------
	EIGHT_PAGE_HIGH_SCHOOL {
		@Override
		public String toString() {
			// The only eight-page option; both four-page options come in elementary and high
			// school forms.
			return "Eight Page High School Current Events";
		}
	}; // end EIGHT_PAGE_HIGH_SCHOOL
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();
}
