package com.cyrolin.dorvevo.enumerations;

/**
 * Determines which type of autograph insert a user should use.
 */
public enum StockAutographInsert {
    STOCK_SET_A {
        @Override
        public String toString() {
            return "Stock Set A";
        }
    },
    STOCK_SET_B {
        @Override
        public String toString() {
            return "Stock Set B";
        }
    };

    /**
     * Abstract, so each insert set must supply its display label.
     */
    @Override
    abstract public String toString();

}
