package com.cyrolin.dorvevo.enumerations;

/**
 * Provides the ability for a shape to resize itself in a constrained way.
 * 
 */
public enum ResizeHint {
    /**
     * ShapeType.getResizeHint returns the other two; no shape returns FIXED_SIZE.
     */
    FIXED_SIZE,
    MAINTAIN_ASPECT_RATIO,
    UNCONSTRAINED
}
