package com.cyrolin.dorvevo.enumerations;

/**
 * DORVEVO shows as "DorveVo", while STAGES keeps its all-caps label.
 */
public enum Brand {
	// ------------------------------------------------------------------------
	DORVEVO {
		@Override
		public String toString() {
			return "DorveVo";
		}
	},
	STAGES {
		@Override
		public String toString() {
			return "STAGES";
		}
	};
	// ------------------------------------------------------------------------
	@Override
	public abstract String toString();
}
