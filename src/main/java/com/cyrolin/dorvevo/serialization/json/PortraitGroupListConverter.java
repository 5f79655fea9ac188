/*
 * Converts lists of PortraitGroup objects to and from JSON arrays and JSON strings by handing each
 * element to one PortraitGroup converter given at construction. The string methods sit on top of
 * the array methods. buildString calls buildJSONArray. buildObject(String) parses the text and
 * then calls buildObject(JSONArray). willBuildObject runs that whole string conversion, so a check
 * costs as much as a real conversion. A null list or array passes through as null.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.PortraitGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PortraitGroupListConverter implements JSONListConverter<PortraitGroup>
{
    /**
     * Does every per-element conversion in both directions; the constructor rejects null, so later
     * calls need no check.
     */
    private JSONConverter<PortraitGroup> portraitGroupConverter;

    public PortraitGroupListConverter(
            JSONConverter<PortraitGroup> portraitGroupConverter) {
        if(portraitGroupConverter == null)
        {
            throw new NullPointerException("The portraitGroupConverter argument can not be null.");
        }
        this.portraitGroupConverter = portraitGroupConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<PortraitGroup> objects) {
        JSONArray array = null;
        if(objects != null)
        {
            array = new JSONArray();
            for(PortraitGroup object : objects)
            {
                array.add(portraitGroupConverter.buildJSONObject(object));
            }
        }
        return array;
    }
    
    @Override
    public List<PortraitGroup> buildObject(JSONArray array) {
        List<PortraitGroup> portraitGroupList = null;
        if(array != null)
        {
            portraitGroupList = new LinkedList<>();
            // Each element is cast to JSONObject, so an array such as [1] fails with a
            // ClassCastException rather than a ParseException; LinkedList appends at the end, so
            // element order is kept.
            for(Object object : array)
            {
                portraitGroupList.add(portraitGroupConverter.buildObject((JSONObject)object));
            }
        }
        return portraitGroupList;
    }
    
    @Override
    public List<PortraitGroup> buildObject(String string) {
        try
        {
            return buildObject((JSONArray)JSONValue.parseWithException(string));
        }
        catch(ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<PortraitGroup> objects) {
        JSONArray array = buildJSONArray(objects);
        return array != null ? array.toJSONString() : null;
    }
    
    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            // The text null parses to a null array, so it gives false with no warning; any thrown
            // exception is logged and also gives false.
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            Logger.getLogger(PortraitGroupListConverter.class.getName()).log(Level.WARNING, 
                    "The string argument is not a valid PortraitGroup list object", generic);
        }
        return willBuildObject;
    }
}
