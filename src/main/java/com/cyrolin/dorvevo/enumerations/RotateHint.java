package com.cyrolin.dorvevo.enumerations;

/**
 * Provides information to a shape how it should be rotated:
 * STATIC means that the shape is "pasted on the page" at a given angle
 * DYNAMIC means that the shape is always aligned to the page  
 * 
 */
public enum RotateHint {
    /**
     * Only two modes exist; code switching on this handles both.
     */
    STATIC,
    DYNAMIC
}
