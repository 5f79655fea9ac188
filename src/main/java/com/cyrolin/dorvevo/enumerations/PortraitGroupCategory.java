/*
 * Three plain constants with no labels or behavior attached.
 */
package com.cyrolin.dorvevo.enumerations;

public enum PortraitGroupCategory {
    HOMEROOM,
    GRADE,
    USER_DEFINED
}
