package com.cyrolin.dorvevo.enumerations;

/**
 * Gives the same "size" to multiple components in the application. This is
 * mainly used for applications, where components may be interlocked and need to
 * have the same look and feel.
 * 
 */
public enum SizeHint {
    /**
     * Ordinal order is Small, Medium, Large.
     */
    Small,
    Medium,
    Large
}
