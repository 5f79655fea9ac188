package com.cyrolin.dorvevo.serialization;

import java.util.List;

/**
 * Supplies a converter whose type parameter matches the type of the given object or class, and
 * list converters by element class.
 */
public interface ConverterService {
    <T> Converter<T> getConverter(T object);

    <T> Converter<T> getConverter(Class<T> klass);

    <T> Converter<List<T>> getListConverter(Class<T> klass);
}
