/*
 * Cover templates, each tying a Binding to a Guava Range of page counts it fits. Every range
 * except NONE's is closed, so both ends are included. Consecutive ranges for a binding leave a gap
 * of three counts, for example 77 to 79. Nothing here checks a range against minimumPageCount,
 * maximumPageCount or pageCountIsValid, so a caller that needs both the template and the binding
 * limits must test both.
 */
package com.cyrolin.dorvevo.enumerations;

import com.google.common.collect.Range;
import com.google.common.collect.Ranges;

public enum CoverTemplate {
	// ------------------------------------------------------------------------
	NONE {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_SADDLE_STAPLED;
		}
		// -----------------------------------------------------------------------------------

		@Override
		public Range<Integer> getPageRange() {
			// Ranges.all() contains every integer, so NONE fits any page count, including zero or
			// a negative one.
			return Ranges.all();
		}
	}, // end NONE
	SOFT_SADDLE {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_SADDLE_STAPLED;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Closed range: 8 and 76 fit, 7 and 77 do not; SOFT_SADDLE_STAPLED's minimumPageCount
			// of 4 lies below this range.
			return Ranges.closed(8,  76);
		}
	}, // end SOFT_SADDLE
	// ------------------------------------------------------------------------
	SOFT_SADDLE_B {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_SADDLE_STAPLED;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// The upper end, 96, equals SOFT_SADDLE_STAPLED's maximumPageCount; counts 77 to 79
			// fall in neither saddle template.
			return Ranges.closed(80,  96);
		}
	}, // end SOFT_SADDLE_B

	// ------------------------------------------------------------------------
	SOFT_PERFECT_A {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Starts at 32, the SOFT_PERFECT_BOUND minimumPageCount.
			return Ranges.closed(32, 48);
		}
	}, // end SOFT_PERFECT_A
	SOFT_PERFECT_B {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Counts 49 to 51 fit neither SOFT_PERFECT_A nor this template.
			return Ranges.closed(52, 76);
		}
	}, // end SOFT_PERFECT_B
	SOFT_PERFECT_C {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Templates C through J continue upward, each starting four above the previous upper
			// end.
			return Ranges.closed(80, 112);
		}
	}, // end SOFT_PERFECT_C
	SOFT_PERFECT_D {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Holds 116 to 140 inclusive; 112 belongs to SOFT_PERFECT_C.
			return Ranges.closed(116, 140);
		}
	}, // end SOFT_PERFECT_D
	SOFT_PERFECT_E {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			return Ranges.closed(144, 176);
		}
	}, // end SOFT_PERFECT_E
	SOFT_PERFECT_F {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Ends at 208, the same upper end as HARD_BOUND_C.
			return Ranges.closed(180, 208);
		}
	}, // end SOFT_PERFECT_F
	SOFT_PERFECT_G {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Starts at 212, as HARD_BOUND_D does.
			return Ranges.closed(212, 240);
		}
	}, // end SOFT_PERFECT_G
	SOFT_PERFECT_H {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			return Ranges.closed(244, 268);
		}
	}, // end SOFT_PERFECT_H
	SOFT_PERFECT_I {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			return Ranges.closed(272, 288);
		}
	}, // end SOFT_PERFECT_I
	SOFT_PERFECT_J {
		@Override
		public Binding getBinding() {
			return Binding.SOFT_PERFECT_BOUND;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// The highest soft perfect range. A count such as 316 fits no soft perfect template,
			// although SOFT_PERFECT_BOUND has NO_LIMIT as its maximum.
			return Ranges.closed(292, 312);
		}
	}, // end SOFT_PERFECT_J
	
	// ------------------------------------------------------------------------
	HARD_BOUND_A {
		@Override
		public Binding getBinding() {
			return Binding.STANDARD_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Starts at 24, the STANDARD_HARD_COVER minimumPageCount.
			return Ranges.closed(24, 56);
		}
	}, // end HARD_BOUND_A
	HARD_BOUND_B {
		@Override
		public Binding getBinding() {
			return Binding.STANDARD_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Shares its range of 60 to 112 with DELUXE_HARD_BOUND_B; only the Binding differs.
			return Ranges.closed(60, 112);
		}
	}, // end HARD_BOUND_B
	HARD_BOUND_C {
		@Override
		public Binding getBinding() {
			return Binding.STANDARD_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Holds 116 to 208; 112 belongs to HARD_BOUND_B and 212 to HARD_BOUND_D.
			return Ranges.closed(116, 208);
		}
	}, // end HARD_BOUND_C
	HARD_BOUND_D {
		@Override
		public Binding getBinding() {
			return Binding.STANDARD_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// The upper end, 324, is higher than any soft perfect range, which stops at 312.
			return Ranges.closed(212, 324);
		}
	}, // end HARD_BOUND_D
	HARD_BOUND_E {
		@Override
		public Binding getBinding() {
			return Binding.STANDARD_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Same binding and same range as HARD_BOUND_D, so a search by page count alone cannot
			// pick between the two. Declaration order decides which one a values() scan meets
			// first.
			return Ranges.closed(212, 324);
		}
	}, // end HARD_BOUND_E
		
	// ------------------------------------------------------------------------
	DELUXE_HARD_BOUND_A {
		@Override
		public Binding getBinding() {
			return Binding.SMYTH_SEWN_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// These deluxe ranges repeat the standard hard cover ranges. The Smyth-sewn binding,
			// however, has minimumPageCount 64 and accepts only multiples of sixteen, so 24 fits
			// this range yet fails both Binding checks.
			return Ranges.closed(24, 56);
		}
	}, // end DELUXE_HARD_BOUND_A
	DELUXE_HARD_BOUND_B {
		@Override
		public Binding getBinding() {
			return Binding.SMYTH_SEWN_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// 60 fits here, but 60 % 16 = 12, so SMYTH_SEWN_HARD_COVER.pageCountIsValid(60) is
			// false.
			return Ranges.closed(60, 112);
		}
	}, // end DELUXE_HARD_BOUND_B
	DELUXE_HARD_BOUND_C {
		@Override
		public Binding getBinding() {
			return Binding.SMYTH_SEWN_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			return Ranges.closed(116, 208);
		}
	}, // end DELUXE_HARD_BOUND_C
	DELUXE_HARD_BOUND_D {
		@Override
		public Binding getBinding() {
			return Binding.SMYTH_SEWN_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// The upper end is 324; above it no deluxe template fits, although the binding's
			// maximum is NO_LIMIT.
			return Ranges.closed(212, 324);
		}
	}, // end DELUXE_HARD_BOUND_D
	DELUXE_HARD_BOUND_E {
		@Override
		public Binding getBinding() {
			return Binding.SMYTH_SEWN_HARD_COVER;
		}

		// -----------------------------------------------------------------------------------
		@Override
		public Range<Integer> getPageRange() {
			// Same range as DELUXE_HARD_BOUND_D, as with the standard D and E pair.
			return Ranges.closed(212, 324);
		}
	}; // end DELUXE_HARD_BOUND_E
	// ========================================================================
	// ========================================================================
	// ========================================================================
	public abstract Binding getBinding();
	// -----------------------------------------------------------------------------------
	public abstract Range<Integer> getPageRange();

}
