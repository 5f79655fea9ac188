/*
 * Optional cover features, each described by the sentence its toString returns. Because toString
 * is abstract here, every added constant must supply its own description. Stock endsheets and
 * printed custom endsheets are separate constants, as is inside-cover printing.
 */
package com.cyrolin.dorvevo.enumerations;

public enum CoverFeature {
	// ------------------------------------------------------------------------
	CUSTOM_INSIDE_COVER {
		@Override
		public String toString() {
			return "Printing on the inside of the cover(s)";
		}
	}, // end CUSTOM_INSIDE_COVER
	// ------------------------------------------------------------------------
	STOCK_ENDSHEETS {
		@Override
		public String toString() {
			return "Stock colored endsheets";
		}
	}, // end STOCK_ENDSHEETS
	// ------------------------------------------------------------------------
	CUSTOM_ENDSHEETS {
		@Override
		public String toString() {
			return "Printed custom endsheets";
		}
	}; // end CUSTOM_ENDSHEETS
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();
}
