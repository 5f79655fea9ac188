/*
 * Lists six paths a book can take, pairing a desktop or online source with production, customer
 * preview or archive, each with a readable label.
 */
package com.cyrolin.dorvevo.workflow;

public enum Route {
    DESKTOP_TO_PRODUCTION {
        public String toString() {
            return "desktop high resolution print";
        }
    },
    DESKTOP_TO_CUSTOMER {
        public String toString() {
            return "desktop low resolution preview";
        }
    },
    DESKTOP_TO_ARCHIVE {
        public String toString() {
            return "desktop archive";
        }
    },
    ONLINE_TO_PRODUCTION {
        public String toString() {
            return "online high resolution print";
        }
    },
    ONLINE_TO_CUSTOMER {
        public String toString() {
            return "online low resolution preview";
        }
    },
    ONLINE_TO_ARCHIVE {
        public String toString() {
            return "online archive";
        }
    };

    /**
     * Declaring toString abstract forces every constant to supply a label, so a constant added
     * without a body will not compile.
     */
    public abstract String toString();
}
