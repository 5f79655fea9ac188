/*
 * Export outcomes ranked by getSeverity, from 0 for OK to 3 for FATAL, each with a display label.
 * The severity matches declaration order, but comparing getSeverity values rather than ordinal()
 * keeps the ranking correct if constants are reordered. The larger of two severities is the worse
 * result.
 */
package com.cyrolin.dorvevo.enumerations;

public enum ExportStatus {
	// ------------------------------------------------------------------------
	OK {
		@Override
		public String toString() {
			return "OK";
		}

		@Override
		public int getSeverity() {
			// The lowest severity; any other status outranks OK.
			return 0;
		}

	}, // end OK
	// ------------------------------------------------------------------------
	CAUTION {
		@Override
		public String toString() {
			return "Caution";
		}

		@Override
		public int getSeverity() {
			return 1;
		}
	}, // end CAUTION
	// ------------------------------------------------------------------------
	WARNING {
		@Override
		public String toString() {
			return "Warning";
		}

		@Override
		public int getSeverity() {
			return 2;
		}
	}, // end WARNING
	// ------------------------------------------------------------------------
	FATAL {
		@Override
		public String toString() {
			return "Fatal";
		}

		@Override
		public int getSeverity() {
			return 3;
		}
	}; // end FATAL
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();
	// ------------------------------------------------------------------------
	public abstract int getSeverity();
}
