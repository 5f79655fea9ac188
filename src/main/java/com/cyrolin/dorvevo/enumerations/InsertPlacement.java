/*
 * Where insert pages go in the book, with the number placed at each spot given in the label that
 * toString returns. The counts live only in the labels and names. Two-place options split the
 * pages, so "2 in Front/2 in Back" places four in all and "4 in Front/4 in Back" places eight.
 */
package com.cyrolin.dorvevo.enumerations;

public enum InsertPlacement {
	// ------------------------------------------------------------------------
	TWO_FRONT_AND_BACK {
		@Override
		public String toString() {
			// The only option with two pages per place.
			return "2 in Front/2 in Back";
		} // end toString
	}, // end TWO_FRONT_AND_BACK
	// ------------------------------------------------------------------------
	FOUR_FRONT {
		@Override
		public String toString() {
			// FOUR_FRONT, FOUR_BACK and FOUR_CENTER put four pages in one spot, the same total as
			// TWO_FRONT_AND_BACK.
			return "4 in Front";
		} // end toString
	}, // end FOUR_FRONT
	// ------------------------------------------------------------------------
	FOUR_BACK {
		@Override
		public String toString() {
			return "4 in Back";
		} // end toString
	}, // end FOUR_BACK
	// ------------------------------------------------------------------------
	FOUR_CENTER {
		@Override
		public String toString() {
			return "4 in Center";
		} // end toString
	}, // end FOUR_CENTER
	// ------------------------------------------------------------------------
	FOUR_FRONT_AND_BACK {
		@Override
		public String toString() {
			return "4 in Front/4 in Back";
		} // end toString
	}, // end FOUR_FRONT_AND_BACK
	// ------------------------------------------------------------------------
	EIGHT_CENTER {
		@Override
		public String toString() {
			// EIGHT_CENTER, EIGHT_FRONT and EIGHT_BACK put all eight pages in one spot, unlike
			// FOUR_FRONT_AND_BACK, which splits eight over two.
			return "8 in Center";
		} // end toString
	}, // end EIGHT_CENTER
	// ------------------------------------------------------------------------
	EIGHT_FRONT {
		@Override
		public String toString() {
			return "8 in Front";
		} // end toString
	}, // end EIGHT_FRONT
	// ------------------------------------------------------------------------
	EIGHT_BACK {
		@Override
		public String toString() {
			return "8 in Back";
		} // end toString
	}; // end EIGHT_BACK
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();
}
