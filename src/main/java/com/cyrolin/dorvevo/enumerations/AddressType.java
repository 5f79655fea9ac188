package com.cyrolin.dorvevo.enumerations;

/**
 * Each constant must override the abstract toString with its capitalized label. valueOf() still
 * expects the upper-case name, such as RESIDENCE.
 */
public enum AddressType {
	// ------------------------------------------------------------------------
	SCHOOL {
		@Override
		public String toString() {
			return "School";
		} // end toString
	}, // end SCHOOL
	// ------------------------------------------------------------------------
	STUDIO {
		@Override
		public String toString() {
			return "Studio";
		} // end toString
	}, // end STUDIO
	// ------------------------------------------------------------------------
	RESIDENCE {
		@Override
		public String toString() {
			return "Residence";
		} // end toString
	}; // end RESIDENCE
	// ========================================================================
	@Override
	public abstract String toString();
} // end enum AddressType
