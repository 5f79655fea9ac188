/*
 * Personalization choices for a book, each with a description, the bindings it may be used with,
 * and a minimum order, which is 25 for every option. allowedBindings builds a new mutable
 * ArrayList on each call, so a caller that changes the list does not change what later calls
 * return.
 */
package com.cyrolin.dorvevo.enumerations;

import com.google.common.collect.Lists;

public enum PersonalizationOption {
	// ------------------------------------------------------------------------
	OPTION_1 {
		@Override
		public String toString() {
			return "Student's name printing on the cover";
		}

		@Override
		public Iterable<Binding> allowedBindings() {
			// OPTION_1 and OPTION_2 allow saddle stapling only.
			return Lists.newArrayList(Binding.SOFT_SADDLE_STAPLED);
		}

		@Override
		public int minimumOrder() {
			// Saddle stapling's minimumBookCount is 1, so this 25 is the larger limit for this
			// option.
			return 25;
		}

	}, // end OPTION_1
	// ------------------------------------------------------------------------
	OPTION_2 {
		@Override
		public String toString() {
			return "Student's photo and name printed on the cover";
		}

		@Override
		public Iterable<Binding> allowedBindings() {
			return Lists.newArrayList(Binding.SOFT_SADDLE_STAPLED);
		}

		@Override
		public int minimumOrder() {
			return 25;
		}

	}, // end OPTION_2
	// ------------------------------------------------------------------------
	OPTION_3 {
		@Override
		public String toString() {
			return "Student's name imprinted in gold or silver foil";
		}

		@Override
		public Iterable<Binding> allowedBindings() {
			// Binding.values() lists every binding, so a binding added later is allowed here
			// without further change.
			return Lists.newArrayList(Binding.values());
		}

		@Override
		public int minimumOrder() {
			// This minimum of 25 is separate from Binding.minimumBookCount. With
			// SOFT_PERFECT_BOUND, whose minimum is 50, an order of 30 meets this value but not the
			// binding's.
			return 25;
		}

	}, // end OPTION_3
	// ------------------------------------------------------------------------
	OPTION_4 {
		@Override
		public String toString() {
			return "Student's name and up to four icons imprinted in gold or silver foil";
		}

		@Override
		public Iterable<Binding> allowedBindings() {
			return Lists.newArrayList(Binding.values());
		}

		@Override
		public int minimumOrder() {
			return 25;
		}

	}, // end OPTION_4
	// ------------------------------------------------------------------------
	OPTION_5 {
		@Override
		public String toString() {
			return "Engraved student name on gold or silver name plate";
		}

		@Override
		public Iterable<Binding> allowedBindings() {
			return Lists.newArrayList(Binding.values());
		}

		@Override
		public int minimumOrder() {
			return 25;
		}

	}; // end OPTION_5
	// ========================================================================
	// ========================================================================
	// ------------------------------------------------------------------------
	@Override
	public abstract String toString();

	// -----------------------------------------------------------------------------------
	public abstract Iterable<Binding> allowedBindings();

	// -----------------------------------------------------------------------------------
	public abstract int minimumOrder();
	// -----------------------------------------------------------------------------------
}
