/*
 * Converts between lists of typefaces and JSON arrays by passing each element to the
 * single-typeface converter supplied at construction, so each array entry has that converter's
 * JSON form. A null list gives a null array and a null array gives a null list, never an empty
 * one. Order is preserved in both directions since each loop appends in source order. The string
 * forms parse or serialize the whole array and reuse the array methods, and willBuildObject
 * reports whether a full parse succeeds.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Typeface;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converts lists of {@link com.cyrolin.dorvevo.resources.Typeface} instances to and from JSON.
 */
public class TypefaceListConverter implements JSONListConverter<Typeface>
{
    /**
     * Shared by all conversions and guaranteed non-null by the constructor check.
     */
    private final JSONConverter<Typeface> typefaceConverter;

    /**
     * Construct using the given {@link JSONConverter} for individual {@link Typeface} instances.
     * @param typefaceConverter  The converter used convert individual {@link Typeface} objects to
     * and from JSON.
     * @throws NullPointerException If the typefaceConverter argument is null.
     */
    public TypefaceListConverter(JSONConverter<Typeface> typefaceConverter)
    {
        if(typefaceConverter == null)
        {
            throw new NullPointerException("The typefaceConverter argument can not be null.");
        }

        this.typefaceConverter = typefaceConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<Typeface> objects)
    {
        JSONArray array = null;
        // An empty list gives an empty array, but a null list gives null, which buildString passes
        // on as a null string.
        if(objects != null)
        {
            array = new JSONArray();
            for(Typeface object : objects)
            {
                array.add(typefaceConverter.buildJSONObject(object));
            }
        }

        return array;
    }

    @Override
    public List<Typeface> buildObject(JSONArray array)
    {
        List<Typeface> typefaceList =  null;
        if(array != null)
        {
            typefaceList = new LinkedList<>();
            for(Object object : array)
            {
                // Every element must be a JSON object; any other element type fails the cast with
                // ClassCastException.
                typefaceList.add(typefaceConverter.buildObject((JSONObject)object));
            }
        }

        return typefaceList;
    }

    @Override
    public List<Typeface> buildObject(String string)
    {
        try
        {
            // Only ParseException is wrapped, with the parse error kept as cause; a non-array
            // top-level value fails the cast with ClassCastException, and the text "null" returns
            // a null list.
            return this.buildObject((JSONArray)JSONValue.parseWithException(string));
        }
        catch(ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<Typeface> objects)
    {
        JSONArray array = buildJSONArray(objects);
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            // Any failure is caught and logged at WARNING, and a null list, as for the text
            // "null", also counts as false.
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            Logger.getLogger(TypefaceListConverter.class.getName()).
                log(Level.WARNING, "The string argument is not a valid Typeface list object", generic);
        }
        return willBuildObject;
    }
}
