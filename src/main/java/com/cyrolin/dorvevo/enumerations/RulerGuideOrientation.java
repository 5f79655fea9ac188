package com.cyrolin.dorvevo.enumerations;

/**
 * Indicates which type of orientation the ruler guide is in.
 * 
 */
public enum RulerGuideOrientation {
    /**
     * Exactly two orientations; code switching on this handles both.
     */
    HORIZONTAL,
    VERTICAL
}
