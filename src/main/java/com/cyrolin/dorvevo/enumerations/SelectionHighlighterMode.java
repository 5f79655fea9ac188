package com.cyrolin.dorvevo.enumerations;

/**
 * Indicates the mode that the SelectionHighlighter is currently running.
 * 
 */
public enum SelectionHighlighterMode {
    /**
     * Constants keep mixed-case names, which name() and toString() both return.
     */
    Normal, Pinned, Crop
}
