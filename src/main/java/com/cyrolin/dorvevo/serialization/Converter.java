package com.cyrolin.dorvevo.serialization;

/**
 * Defines a service for converting a type to and from a string form.
 * @param <T>
 */
public interface Converter<T> extends Serializer<T>, Deserializer<T> {
}
