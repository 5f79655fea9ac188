package com.cyrolin.dorvevo.model;

/**
 * Interface for objects that can be copied
 */
public interface Copyable {

    /**
     * Creates a copy of this object.
     * @return Copy of this object.
     */
    public Object copy();
}
