package com.cyrolin.dorvevo.enumerations;

/**
 * Displays the different plans that an author has access to while editing a
 * yearbook.
 * 
 */
public enum YearbookPlan {
    DORVEVO_DESKTOP {
        @Override
        public String toString() {
            return "DorveVo Desktop";
        }
    },
    DORVEVO_ONLINE {
        @Override
        public String toString() {
            return "DorveVo Online";
        }
    };

    /**
     * Abstract, so each plan must give its display label, e.g. "DorveVo Online".
     */
    @Override
    abstract public String toString();
}
