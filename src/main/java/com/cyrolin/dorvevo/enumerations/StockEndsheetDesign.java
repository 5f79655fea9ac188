/*
 * Seven stock endsheet designs, each constant overriding toString with a title-case display label.
 */
package com.cyrolin.dorvevo.enumerations;

/**
 * Displays the different stock endsheets that are available.
 * 
 */
public enum StockEndsheetDesign {
    BLACK {
        @Override
        public String toString() {
            return "Black";
        }
    },
    FELT_GRAY {
        @Override
        public String toString() {
            return "Felt Gray";
        }
    },
    FOREST_GREEN {
        @Override
        public String toString() {
            return "Forest Green";
        }
    },
    GOLDENROD {
        @Override
        public String toString() {
            return "Goldenrod";
        }
    },
    NAVY_BLUE {
        @Override
        public String toString() {
            return "Navy Blue";
        }
    },
    RED {
        @Override
        public String toString() {
            return "Red";
        }
    },
    ROYAL_BLUE {
        @Override
        public String toString() {
            return "Royal Blue";
        }
    };

    /**
     * Abstract, so each design must supply its label: toString gives "Navy Blue" for NAVY_BLUE,
     * while name() and valueOf still use "NAVY_BLUE".
     */
    @Override
    abstract public String toString();
}
