/*
 * Paper weight choices, each constant supplying its label, such as "80 lb.", through the abstract
 * toString that every constant must override.
 */
package com.cyrolin.dorvevo.enumerations;

public enum PaperWeight {
	// ------------------------------------------------------------------------
	_80LB {
		@Override
		public String toString() {
			return "80 lb.";
		}
	},

	_100LB {
		@Override
		public String toString() {
			return "100 lb.";
		}
	};
	// ========================================================================
	// ========================================================================
	// ------------------------------------------------------------------------
	@Override
	public abstract String toString();
}
