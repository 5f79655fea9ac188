package com.cyrolin.dorvevo.enumerations;

/**
 * A simple enum that can be handed to an object that is wanting
 * javax.print.attribute.standard.PrintQuality.
 * 
 * Its method returns a corresponding javax print quality.
 */
public enum PrintQuality {
    PRINT {
        @Override
        public final javax.print.attribute.standard.PrintQuality toJavaxQuality() {
            return javax.print.attribute.standard.PrintQuality.HIGH;
        }
    },
    SCREEN {
        @Override
        public final javax.print.attribute.standard.PrintQuality toJavaxQuality() {
            return javax.print.attribute.standard.PrintQuality.NORMAL;
        }
    },
    FAST_SCREEN {
        @Override
        public final javax.print.attribute.standard.PrintQuality toJavaxQuality() {
            return javax.print.attribute.standard.PrintQuality.DRAFT;
        }
    };

    /**
     * PRINT maps to HIGH, SCREEN to NORMAL and FAST_SCREEN to DRAFT. The abstract method forces
     * any new constant to choose its javax.print quality.
     */
    abstract public javax.print.attribute.standard.PrintQuality toJavaxQuality();
}
