/*
 * Converts lists of strings to and from JSON arrays and JSON text, keeping element order. In the
 * array and list forms, null maps to null in both directions; the text form goes through
 * json-simple parsing.
 */
package com.cyrolin.dorvevo.serialization.json;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class StringListConverter implements JSONListConverter<String> {

    @Override
    public JSONArray buildJSONArray(List<String> objects) {
        JSONArray array = null;
        if (objects != null) {
            array = new JSONArray();
            for (String object : objects)
                array.add(object);
        }
        return array;
    }

    @Override
    public List<String> buildObject(JSONArray array) {
        List<String> list = null;
        if (array != null) {
            // Each element is cast to String, so an array such as ["a",1] fails with
            // ClassCastException on its second element.
            list = new LinkedList<>();
            for (Object element : array)
                list.add((String) element);
        }
        return list;
    }

    @Override
    public List<String> buildObject(String string) {
        try {
            return buildObject((JSONArray) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a "
                    + "String list.", string));
        }
    }

    @Override
    public String buildString(List<String> objects) {
        // A null list makes buildJSONArray return null, so this throws NullPointerException.
        return buildJSONArray(objects).toJSONString();
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {
            // Failures are logged only at FINE and reported as false. The text "[]" decodes to an
            // empty but non-null list, so it counts as true.
            Logger.getLogger(StringListConverter.class.getName()).log(Level.FINE,
                    "String is not a valid string list object.", generic);
        }
        return willBuildObject;
    }
}
