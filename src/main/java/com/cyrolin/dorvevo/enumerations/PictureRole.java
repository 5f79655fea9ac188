/*
 * Six picture roles, each overriding toString with a display label that can differ from the
 * constant name.
 */
package com.cyrolin.dorvevo.enumerations;

/**
 * Enumeration for applications that require pictures.
 * 
 */
public enum PictureRole {
    PageBackground {
        @Override
        public String toString() {
            return "Background";
        }
    },
    TwoPageBackground {
        @Override
        public String toString() {
            return "Two-Page Background";
        }
    },
    CoverBackground {
        @Override
        public String toString() {
            return "Custom Cover Background";
        }
    },
    Candid {
        @Override
        public String toString() {
            return "Candid";
        }
    },
    Clipart {
        @Override
        public String toString() {
            return "Clipart";
        }
    },
    Portrait {
        @Override
        public String toString() {
            return "Portrait";
        }
    };

    /**
     * Abstract, so every role must define its own label: PageBackground shows "Background" and
     * CoverBackground shows "Custom Cover Background", while name() and valueOf keep the constant
     * names.
     */
    @Override
    abstract public String toString();
}
