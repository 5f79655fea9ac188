/*
 * Names the two parts of a book, interior and cover, and each constant supplies its own display
 * label through toString.
 */
package com.cyrolin.dorvevo.workflow;

public enum BookSection {
    INTERIOR {
        @Override
        public String toString() {
            return "Interior";
        }
    },

    COVER {
        @Override
        public String toString() {
            return "Cover";
        }
    };

    @Override
    public abstract String toString();
}
