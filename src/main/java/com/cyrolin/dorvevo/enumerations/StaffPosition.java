/*
 * Three plain constants, FIRST, LAST and NOT_USED, with no behavior.
 */
package com.cyrolin.dorvevo.enumerations;

public enum StaffPosition {
    FIRST,
    LAST,
    NOT_USED
}
