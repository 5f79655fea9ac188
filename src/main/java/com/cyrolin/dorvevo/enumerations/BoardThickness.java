/*
 * Board thickness choices; each constant overrides the abstract toString with its label, such as
 * "90 pt.", so a new constant will not compile without one.
 */
package com.cyrolin.dorvevo.enumerations;

public enum BoardThickness {
	// ------------------------------------------------------------------------
	_90PT {
		@Override
		public String toString() {
			return "90 pt.";
		}
	},

	_120PT {
		@Override
		public String toString() {
			return "120 pt.";
		}
	};
	// ========================================================================
	// ========================================================================
	// ------------------------------------------------------------------------
	@Override
	public abstract String toString();
}
