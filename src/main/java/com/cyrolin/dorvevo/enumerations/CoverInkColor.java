/*
 * Lists the ink colors a cover can be printed in, and each constant overrides toString with a
 * capitalized display label. The enum declares toString abstract, so every constant must supply
 * its own label, and a new color without one will not compile.
 */
package com.cyrolin.dorvevo.enumerations;

/**
 * Ink colors for cover imprints and personalization. Stored by name(); toString() gives the
 * label written into the order forms.
 */
public enum CoverInkColor {
	// ------------------------------------------------------------------------
	BLACK {
		// Because each constant has a body, it is compiled as its own anonymous subclass:
		// getClass() on BLACK is not CoverInkColor.class, so code that needs the enum type should
		// use getDeclaringClass().
		@Override
		public String toString() {
			// The label differs from the stored name: BLACK.name() is "BLACK" while toString() is
			// "Black", and valueOf accepts only the former, so a label read back from a form
			// cannot be turned into a constant with valueOf.
			return "Black";
		} // end toString
	}, // end BLACK
	// ------------------------------------------------------------------------
	BLUE {
		@Override
		public String toString() {
			return "Blue";
		} // end toString
	}, // end BLUE
	// ------------------------------------------------------------------------
	GOLD {
		@Override
		public String toString() {
			return "Gold";
		} // end toString
	}, // end GOLD
	// ------------------------------------------------------------------------
	GREEN {
		@Override
		public String toString() {
			return "Green";
		} // end toString
	}, // end GREEN
	// ------------------------------------------------------------------------
	RED {
		@Override
		public String toString() {
			return "Red";
		} // end toString
	}, // end RED
	// ------------------------------------------------------------------------
	SILVER {
		@Override
		public String toString() {
			return "Silver";
		} // end toString
	}, // end SILVER
	// ------------------------------------------------------------------------
	WHITE {
		@Override
		public String toString() {
			return "White";
		} // end toString
	}, // end WHITE
	// ------------------------------------------------------------------------
	YELLOW {
		@Override
		public String toString() {
			return "Yellow";
		} // end toString
	}; // end YELLOW
	// ========================================================================
	@Override
	public abstract String toString();
} // end enum CoverInkColor
