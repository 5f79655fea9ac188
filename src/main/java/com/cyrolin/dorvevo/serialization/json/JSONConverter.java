/*
 * Extends Converter with conversion between a value and a json-simple JSONObject. TYPE_KEY names
 * the entry that holds the type tag.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.serialization.Converter;

import org.json.simple.JSONObject;

/**
 * A Converter interface for JSON strings.
 */
public interface JSONConverter<T> extends Converter<T> {
    public static final String TYPE_KEY = "ObjectType";

    public JSONObject buildJSONObject(T object);

    public T buildObject(JSONObject json);
}
