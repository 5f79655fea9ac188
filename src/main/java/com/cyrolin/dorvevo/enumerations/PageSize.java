/*
 * Page sizes, each giving a label plus a width and a height that repeat the label's numbers; the
 * unit is not stated here. The width is smaller than the height in all four sizes, so each is
 * portrait. Numeric work should use getWidth and getHeight, since the label drops trailing zeros.
 */
package com.cyrolin.dorvevo.enumerations;

public enum PageSize {
	// ------------------------------------------------------------------------
	_5_5x8_5 {
		@Override
		public String toString() {
			return "5.5 x 8.5";
		}

		@Override
		public double getWidth() {
			// The aspect ratio 5.5 / 8.5 is about 0.65.
			return 5.5;
		}

		@Override
		public double getHeight() {
			return 8.5;
		}
	}, // end _5_5x8_5
	// ------------------------------------------------------------------------
	_7x8_5 {
		@Override
		public String toString() {
			return "7 x 8.5";
		}

		@Override
		public double getWidth() {
			return 7.0;
		}

		@Override
		public double getHeight() {
			return 8.5;
		}
	}, // end _7x8_5
	// ------------------------------------------------------------------------
	_8_5x11_0 {
		@Override
		public String toString() {
			// The label shows 11 while getHeight returns 11.0, so the label text and the numbers
			// need not match character for character.
			return "8.5 x 11";
		}

		@Override
		public double getWidth() {
			return 8.5;
		}

		@Override
		public double getHeight() {
			return 11.0;
		}
	}, // end _8_5x11_0
	// ------------------------------------------------------------------------
	_9_0x12_0 {
		@Override
		public String toString() {
			return "9 x 12";
		}

		@Override
		public double getWidth() {
			// The largest size; its area of 9.0 * 12.0 = 108 compares with 8.5 * 11.0 = 93.5 for
			// the next size down.
			return 9.0;
		}

		@Override
		public double getHeight() {
			return 12.0;
		}
	}; // end _9_0x12_0
	// ========================================================================
	// ========================================================================
	// ========================================================================
	@Override
	public abstract String toString();

	// ========================================================================
	public abstract double getWidth();

	// ========================================================================
	public abstract double getHeight();
}
