/*
 * Converts lists of Picture resources to and from JSON arrays by passing each element to the
 * injected single-picture converter and keeping list order. A null list or array maps to null in
 * both directions, and an empty one maps to an empty array or an empty LinkedList. String input is
 * parsed and then read by the array overload, and willBuildObject reports whether that whole path
 * succeeds.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Picture;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PictureListConverter implements JSONListConverter<Picture> {
    private final JSONConverter<Picture> pictureConverter;

    /**
     * This constructs a PictureListConverter object with the specified pictureConverter.
     * @param pictureConverter the JSONConverter used to convert a JSON representation of a Picture object back to an actual Picture object.
     */
    public PictureListConverter(JSONConverter<Picture> pictureConverter) {
        // The converter is checked here, so a missing one fails at construction rather than on the
        // first conversion.
        if (pictureConverter == null) {
            throw new NullPointerException("The pictureConverter argument can not be null.");
        }

        this.pictureConverter = pictureConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<Picture> objects) {
        JSONArray array = null;

        if (objects != null) {
            array = new JSONArray();

            for (Picture object :objects) {
                // Whatever the element converter returns is added, so with PictureConverter a null
                // element becomes a JSON null entry.
                array.add(pictureConverter.buildJSONObject(object));
            }
        }

        return array;
    }

    @Override
    public List<Picture> buildObject(JSONArray array) {
        List<Picture> pictureList = null;

        if (array != null) {
            pictureList = new LinkedList<>();
            for (Object object :array) {
                // Each element must be a JSON object or null, or the cast throws
                // ClassCastException. An element the element converter rejects, such as one with
                // the wrong ObjectType under PictureConverter, is added as null, so the list keeps
                // the array's length.
                pictureList.add(pictureConverter.buildObject((JSONObject) object));
            }
        }

        return pictureList;
    }

    @Override
    public List<Picture> buildObject(String string) {
        try {
            // A JSON value that is not an array throws ClassCastException here, not the
            // IllegalArgumentException below.
            return buildObject((JSONArray) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<Picture> objects) {
        JSONArray array = buildJSONArray(objects);
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {
            Logger.getLogger(PictureListConverter.class.getName()).log(Level.WARNING, "The string argument is not a valid Picture list object", generic);
        }
        return willBuildObject;
    }
}
