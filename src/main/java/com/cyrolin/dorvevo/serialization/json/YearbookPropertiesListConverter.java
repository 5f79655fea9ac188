/*
 * Converts lists of YearbookProperties to and from JSON arrays, handing each element to the
 * single-object converter given at construction. A string is parsed by JSONValue into a JSONArray
 * and then converted element by element into a LinkedList; the reverse path builds a JSONArray and
 * serializes it. A null list and a null array map to each other at every step, and willBuildObject
 * reports whether a string converts to a non-null list.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.YearbookProperties;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * The JSONListConverter implementation for the YearbookProperties class.
 */
public class YearbookPropertiesListConverter implements JSONListConverter<YearbookProperties> {

    public YearbookPropertiesListConverter(JSONConverter<YearbookProperties> yearbookPropertiesConverter) {
        // Fails at construction so a missing element converter is not first met during a
        // conversion.
        if (yearbookPropertiesConverter == null) {
            throw new NullPointerException("The yearbookPropertiesConverter argument can not be null.");
        }
        this.yearbookPropertiesConverter = yearbookPropertiesConverter;
    }

    private final JSONConverter<YearbookProperties> yearbookPropertiesConverter;

    @Override
    public JSONArray buildJSONArray(List<YearbookProperties> objects) {
        // A null list gives a null array, while an empty list gives an empty array that
        // buildString renders as []; element order is kept.
        JSONArray array = null;

        if (objects != null) {
            array = new JSONArray();
            for (YearbookProperties object : objects) {
                array.add(yearbookPropertiesConverter.buildJSONObject(object));
            }
        }
        return array;
    }

    @Override
    public List<YearbookProperties> buildObject(JSONArray array) {
        List<YearbookProperties> propList = null;

        if (array != null) {
            propList = new LinkedList<>();
            for (Object object : array) {
                // Every element must be a JSON object; any other element throws ClassCastException
                // out of this method.
                propList.add(yearbookPropertiesConverter.buildObject((JSONObject) object));
            }
        }
        return propList;
    }

    @Override
    public List<YearbookProperties> buildObject(String string) {
        try {
            // The text "null" yields a null list. The ParseException is kept as the cause.
            return this.buildObject((JSONArray)JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<YearbookProperties> objects) {
        JSONArray array = buildJSONArray(objects);
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            // Examples: "[]" yields an empty but non-null list and gives true; "null" gives false;
            // "{}" throws inside, is logged and gives false.
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {
            Logger.getLogger(YearbookPropertiesListConverter.class.getName())
                    .log(Level.WARNING, "The string argument is not a valid YearbookProperties object", generic);
        }
        return willBuildObject;
    }
}
