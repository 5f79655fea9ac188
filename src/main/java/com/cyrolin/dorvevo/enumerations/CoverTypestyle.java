package com.cyrolin.dorvevo.enumerations;

/**
 * The labels are display text and differ from the constant names, for example ARIAL_BLACK versus
 * "Arial Black". Parse with valueOf on the name, not the label.
 */
public enum CoverTypestyle {
	// ------------------------------------------------------------------------
	/**-
	 * These are the various typestyle options for rendering the cover.
	 */
	PALATINO {
		@Override
		public String toString() {
			return "Palatino";
		}
	}, // end PALATINO
	ARIAL_BLACK {
		@Override
		public String toString() {
			return "Arial Black";
		}
	}, // end ARIAL_BLACK
	COMIC_SANS {
		@Override
		public String toString() {
			return "Comic Sans";
		}
	}; // end COMIC_SANS
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();
}
