/*
 * Binding styles, each giving a page-count range, a page-count rule, the smallest number of books
 * that may be ordered, and a display label. The three checks are separate: pageCountIsValid does
 * not test the minimum or the maximum. maximumPageCount returns NO_LIMIT (-1) for every binding
 * without a ceiling, so callers must check for that value before comparing a count against it.
 */
package com.cyrolin.dorvevo.enumerations;

public enum Binding {
	// ------------------------------------------------------------------------
	SOFT_SADDLE_STAPLED {
		@Override
		public int minimumPageCount() {
			return 4;
		} // end minimumPageCount

		@Override
		public int maximumPageCount() {
			// The only bounded maximum among the four constants; 96 pages is the ceiling for
			// saddle stapling.
			return 96;
		} // end maximumPageCount

		@Override
		public boolean pageCountIsValid(int pageCount) {
			// Any count passes here, even one below minimumPageCount, such as 2.
			return true;
		}

		@Override
		public int minimumBookCount() {
			return 1;
		}


		@Override
		public String toString() {
			return "Soft Saddle-Stapled";
		} // end toString
	}, // end SOFT_SADDLE_STAPLED
	// ------------------------------------------------------------------------
	SOFT_PERFECT_BOUND {
		@Override
		public int minimumPageCount() {
			return 32;
		} // end minimumPageCount

		@Override
		public int maximumPageCount() {
			// This is NO_LIMIT, not a real count: a check like count <= maximumPageCount() would
			// reject every positive count.
			return NO_LIMIT;
		} // end maximumPageCount

		@Override
		public boolean pageCountIsValid(int pageCount) {
			return true;
		}

		@Override
		public int minimumBookCount() {
			// Same minimum of 50 books as STANDARD_HARD_COVER.
			return 50;
		}


		@Override
		public String toString() {
			return "Soft Perfect-Bound";
		} // end toString
	}, // end SOFT_PERFECT_BOUND
	// ------------------------------------------------------------------------
	STANDARD_HARD_COVER {
		@Override
		public int minimumPageCount() {
			return 24;
		} // end minimumPageCount

		@Override
		public int maximumPageCount() {
			return NO_LIMIT;
		} // end maximumPageCount

		@Override
		public boolean pageCountIsValid(int pageCount) {
			return true;
		}

		@Override
		public int minimumBookCount() {
			return 50;
		}


		@Override
		public String toString() {
			return "Standard Hard Cover";
		} // end toString
	}, // end STANDARD_HARD_COVER
	// ------------------------------------------------------------------------
	/**-
	 * The page count must be a multiple of sixteen.
	 */
	SMYTH_SEWN_HARD_COVER {
		@Override
		public int minimumPageCount() {
			return 64;
		} // end minimumPageCount

		@Override
		public int maximumPageCount() {
			return NO_LIMIT;
		} // end maximumPageCount

		@Override
		public boolean pageCountIsValid(int pageCount) {
			// Accepts only multiples of sixteen: 64 and 80 pass, while 72 gives 72 % 16 = 8 and
			// fails.
			return ((pageCount % 16) == 0);
		}

		@Override
		public int minimumBookCount() {
			// The highest minimum book count among the bindings.
			return 100;
		}


		@Override
		public String toString() {
			return "Smyth Sewn Hard Cover";
		} // end toString
	}; // end SMYTH_SEWN_HARD_COVER
	// ========================================================================
	// ========================================================================
	// ========================================================================
	public static final int NO_LIMIT = -1;
	public abstract int minimumPageCount();
	public abstract int maximumPageCount();
	public abstract boolean pageCountIsValid(int pageCount);
	// =================================================================
	public abstract int minimumBookCount();
	// =================================================================
	@Override
	public abstract String toString();
}
