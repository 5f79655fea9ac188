/*
 * Converts lists of Tags to and from JSON arrays by handing each element to the injected Tag
 * converter, keeping list order. A null list or array maps to null. In the text form,
 * ParseException is kept as the cause of the IllegalArgumentException.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Tag;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class TagListConverter implements JSONListConverter<Tag> {

    private final JSONConverter<Tag> tagConverter;

    public TagListConverter(JSONConverter<Tag> tagConverter) {
        // Rejecting null here lets every later method call tagConverter without checking it.
        if (tagConverter == null)
            throw new NullPointerException("The tagConverter argument can not "
                    + "be null.");
        this.tagConverter = tagConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<Tag> objects) {
        JSONArray array = null;
        if (objects != null) {
            array = new JSONArray();
            for (Tag object : objects)
                array.add(tagConverter.buildJSONObject(object));
        }
        return array;
    }

    @Override
    public List<Tag> buildObject(JSONArray array) {
        List<Tag> tagList = null;
        if (array != null) {
            tagList = new LinkedList<>();
            for (Object object : array)
                tagList.add(tagConverter.buildObject((JSONObject) object));
        }
        return tagList;
    }

    @Override
    public List<Tag> buildObject(String string) {
        try {
            return buildObject((JSONArray) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a "
                    + "valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<Tag> objects) {
        JSONArray array = buildJSONArray(objects);
        // The null check means a null list gives null text rather than an exception.
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {
            // Failures are logged at WARNING together with the exception.
            Logger.getLogger(TagListConverter.class.getName()).log(Level.WARNING,
                    "The string argument is not a valid Tag list object", 
                    generic);
        }
        return willBuildObject;
    }
}
