package com.cyrolin.dorvevo.enumerations;

/**
 * Indicates that we are either editing a specific text area, or dropping
 * text areas where we want to place our text.
 */
public enum TextMode {
    /**
     * Plain constants; toString returns NORMAL or EDIT as declared.
     */
    NORMAL,
    EDIT
}
