package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.serialization.Converter;

import java.util.List;

import org.json.simple.JSONArray;

/**
 * An interface to specify a list converter.  The converter needs to be able to
 * convert to and from a JSONArray, a String serialization pattern, and a Java
 * Object.
 * 
 * @param <T>   The type of the converter
 */
public interface JSONListConverter<T> extends Converter<List<T>> {

    /**
     * Converts an object list of the specified type to a JSONArray.
     *
     * @param objects   The list to convert
     * @return          The resulting JSONArray
     */
    public JSONArray buildJSONArray(List<T> objects);

    /**
     * Converts a Java Object of the specified type to a String form.
     *
     * @param objects   The list to convert
     * @return          The String form of the object
     */
    public String buildString(List<T> objects);

    /**
     * Parses a JSONArray that contains the definition of the list.  Performs
     * only a structural (not semantic) evaluation.  
     *
     * @param array     The list to parse
     * @return          The list
     * @throws IllegalArgumentException if the JSONArray passed does not contain
     *                  enough information to properly interpret the list
     */
    public List<T> buildObject(JSONArray array);

    /**
     * Parses a string that contains the definition of the list.  Performs
     * only a structural (not semantic) evaluation.
     *
     * @param string    The String version of the list
     * @return          The list
     * @throws IllegalArgumentException if the string passed does not contain
     * enough information to properly interpret the list
     */
    public List<T> buildObject(String string);

    /**
     * A convenience method that will return true if the string passed can be
     * parsed into a resource, given this converter.
     *
     * @param string    The string to evaluate
     * @return          true if it can be build; false otherwise
     */
    public boolean willBuildObject(String string);
}
