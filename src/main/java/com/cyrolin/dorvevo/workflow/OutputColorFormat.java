package com.cyrolin.dorvevo.workflow;

/**
 * Output color modes. toString gives the label shown to the user, not the constant name.
 */
public enum OutputColorFormat {
    /**
     * Full color
     */
    COLOR {
        @Override
        public String toString() {
            return "Full Color";
        }
    },

    /**
     * Black and white (greyscale).
     */
    BLACK_AND_WHITE {
        @Override
        public String toString() {
            return "Black and White";
        }
    },

    /**
     * A single color can be used, but not full color.
     */
    ONE_COLOR {
        @Override
        public String toString() {
            return "One Color";
        }
    },

    /**
     * Two colors can be used, but not full color.
     */
    TWO_COLOR {
        @Override
        public String toString() {
            return "Two Color";
        }
    },

    /**
     * Four colors can be used to represent full color, but there is some
     * compromise in the color output.
     */
    FOUR_COLOR {
        @Override
        public String toString() {
            return "Four Color";
        }
    };

    /**
     * Abstract, so a new constant will not compile until it gives its own display label.
     */
    @Override
    public abstract String toString();
}
