/*
 * Converts lists of ResourceHandle objects to and from JSON arrays and strings. Every element goes
 * to one ResourceHandle converter, which the constructor requires to be non-null. buildString goes
 * through buildJSONArray, and buildObject(String) parses the text and hands the array to
 * buildObject(JSONArray). willBuildObject runs that whole string path and reports whether it
 * produced a list.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class ResourceHandleListConverter implements JSONListConverter<ResourceHandle>
{
    private JSONConverter<ResourceHandle> handleConverter;
    
    public ResourceHandleListConverter(JSONConverter<ResourceHandle> handleConverter)
    {
        if(handleConverter == null)
        {
            throw new NullPointerException("The handleConverter argument can not be null.");
        }
        this.handleConverter = handleConverter;
    }
    
    @Override
    public String buildString(List<ResourceHandle> object) {
        return buildJSONArray(object).toJSONString();
    }

    @Override
    public JSONArray buildJSONArray(List<ResourceHandle> object) {
        JSONArray array = null;
        if(object != null)
        {
            array = new JSONArray();
            for(ResourceHandle handle : object)
            {
                array.add(handleConverter.buildJSONObject(handle));
            }
        }
        return array;
    }

    @Override
    public List<ResourceHandle> buildObject(String string) {
        List<ResourceHandle> list = null;
        
        // A null string returns a null list without parsing, which makes willBuildObject(null)
        // return false.
        if(string != null)
        {
            try
            {
                // Text that parses to something other than an array, such as {} or 5, throws
                // ClassCastException from this cast instead of the IllegalArgumentException below.
                list = buildObject((JSONArray)JSONValue.parseWithException(string));
            }
            catch(ParseException parse)
            {
                throw new IllegalArgumentException(
                        String.format("\"%s\" is not a valid List<ResourceHandle>.", string));
            }
        }
        
        return list;
    }

    @Override
    public List<ResourceHandle> buildObject(JSONArray json) {
        List<ResourceHandle> list = null;
        
        if(json != null)
        {
            list = new LinkedList<>();
            
            // Each entry goes through the element converter in array order; a JSON null entry
            // reaches it as a null JSONObject.
            for(Object object : json)
            {
                list.add(handleConverter.buildObject((JSONObject)object));
            }
        }
        
        return list;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try
        {
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            willBuildObject = false;
        }
        return willBuildObject;
    }

}
