package com.cyrolin.dorvevo.serialization;

/**
 * Defines a service for converting a string form to a type.
 * @param <T>
 */
public interface Deserializer<T> {
    /**
     * Builds an T from the given string.
     * @param string A string form of an object.
     * @return An object, or null if string is null.
     * @throws IllegalArgumentException if string is not deserializable as an object.
     */
    T buildObject(String string);

    /**
     * Gets a value indicating whether given string corresponds to an object that will be built by buildObject(String).
     * @param string A string form of an object.
     * @return True if buildObject(String) will succeed for given string; false if buildObject(String) will throw an
     * exception.
     */
    boolean willBuildObject(String string);
}
