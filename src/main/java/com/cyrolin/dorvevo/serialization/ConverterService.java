package com.cyrolin.dorvevo.serialization;

/**
 * Supplies a converter whose type parameter matches the type of the given object.
 */
public interface ConverterService {
    <T> Converter<T> getConverter(T object);
}
