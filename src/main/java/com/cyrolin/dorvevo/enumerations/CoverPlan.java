package com.cyrolin.dorvevo.enumerations;

/**
 * The labels tell the plans apart: DorveVo custom, another custom cover, or a stock cover. Each
 * constant must supply its own toString.
 */
public enum CoverPlan {
	// ------------------------------------------------------------------------
	DORVEVO_CUSTOM {
		@Override
		public String toString() {
			return "DorveVo Custom Cover";
		}
	}, // end DORVEVO_CUSTOM
	// ------------------------------------------------------------------------
	OTHER_CUSTOM {
		@Override
		public String toString() {
			return "Other Custom Cover";
		}
	}, // end OTHER_CUSTOM
	// ------------------------------------------------------------------------
	OTHER_STOCK {
		@Override
		public String toString() {
			return "Other Stock Cover";
		}
	}; // end OTHER_STOCK
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();
}
