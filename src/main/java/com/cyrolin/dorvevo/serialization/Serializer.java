package com.cyrolin.dorvevo.serialization;

/**
 * Defines a service for converting a type to a string form.
 * @param <T>
 */
public interface Serializer<T> {
    /**
     * Builds a string form of given object.
     * @param object An object.
     * @return A string form.
     */
    String buildString(T object);
}
