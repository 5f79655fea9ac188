/*
 * Converts lists of covers to and from JSON arrays by handing each element to the injected
 * single-cover converter, keeping element order. A null list or array maps to null in both
 * directions. The string forms parse or serialize the whole array, and willBuildObject reports
 * whether the string yields a non-null list.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Cover;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A JSONListConverter for converting to and from JSONArray objects
 * and List&lt;Cover&gt;.
 */
public class CoverListConverter implements JSONListConverter<Cover> {

    /**
     * Checked for null at construction, so the per-element calls below never need their own check.
     */
    private final JSONConverter<Cover> coverConverter;

    public CoverListConverter(JSONConverter<Cover> coverConverter) {
        if (coverConverter == null)
        {
            throw new NullPointerException(
                    "The coverConverter argument can not be null.");
        }
        this.coverConverter = coverConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<Cover> objects) {
        JSONArray array = null;

        if (objects != null)
        {
            array = new JSONArray();
            for (Cover object : objects)
            {
                // Output order follows the list's iteration order, one array slot per cover.
                array.add(coverConverter.buildJSONObject(object));
            }
        }

        return array;
    }

    @Override
    public List<Cover> buildObject(JSONArray array) {
        List<Cover> coverList = null;

        if (array != null)
        {
            // LinkedList keeps the array's order; an empty array gives an empty list rather than
            // null.
            coverList = new LinkedList<>();

            for (Object object : array)
            {
                // Every array element must be a JSON object or null; any other element type fails
                // the cast with a ClassCastException.
                coverList.add(coverConverter.buildObject((JSONObject) object));
            }
        }

        return coverList;
    }

    @Override
    public List<Cover> buildObject(String string) {
        try
        {
            return buildObject(
                    (JSONArray) JSONValue.parseWithException(string));
        }
        catch (ParseException parse)
        {
            // The ParseException is kept as the cause; text that parses to a non-array value fails
            // the cast with ClassCastException instead.
            throw new IllegalArgumentException(String.format(
                    "\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<Cover> objects) {
        JSONArray array = buildJSONArray(objects);
        // Unlike the single-cover converter, null input yields null here rather than an exception.
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            // A failed build is logged at WARNING level and then reported as false.
            willBuildObject = buildObject(string) != null;
        }
        catch (Exception generic)
        {
            Logger.getLogger(ExportPropertiesListConverter.class.getName()).
                    log(Level.WARNING,
                            "The string argument is not a valid " +
                                    "Cover list object",
                            generic);
        }

        return willBuildObject;
    }
}
