/*
 * Converts lists of UUIDs to JSON arrays of their string form and back, keeping element order. A
 * null array read back gives null, and willBuildObject reports whether a string parses into a
 * list, logging failures at SEVERE.
 */
package com.cyrolin.dorvevo.serialization.json;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converts lists of {@link UUID} values to and from JSON arrays of strings.
 */
public class UUIDListConverter implements JSONListConverter<UUID>
{
    @Override
    public JSONArray buildJSONArray(List<UUID> objects)
    {
        JSONArray array = null;
        if(objects != null)
        {
            array = new JSONArray();
            for(UUID object : objects)
            {
                // Writes the canonical hyphenated form, which UUID.fromString reads back to an
                // equal value.
                array.add(object.toString());
            }
        }

        return array;
    }

    @Override
    public List<UUID> buildObject(JSONArray array)
    {
        List<UUID> uuids = null;
        if(array != null)
        {
            uuids = new LinkedList<>();
            for(Object item : array)
            {
                // Each element must be a string: a non-string fails the cast with
                // ClassCastException, and a malformed string makes fromString throw
                // IllegalArgumentException.
                uuids.add(UUID.fromString((String)item));
            }
        }

        return uuids;
    }

    @Override
    public List<UUID> buildObject(String string)
    {
        try
        {
            // Only syntax errors are wrapped below, keeping the parse error as cause; a top-level
            // value that is not an array fails the cast instead.
            return this.buildObject((JSONArray)JSONValue.parseWithException(string));
        }
        catch (ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid UUID list.", string), parse);
        }
    }

    @Override
    public String buildString(List<UUID> objects)
    {
        return buildJSONArray(objects).toJSONString();
    }

    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            Logger.getLogger(UUIDListConverter.class.getName()).log(Level.SEVERE,
                "Found invalid data for UUID list.", generic);
        }
        return willBuildObject;
    }
}
