/*
 * Converts lists of ResourceUsage objects to and from JSON arrays and strings, passing each
 * element through the ResourceUsage converter given at construction. buildString relies on
 * buildJSONArray, and buildObject(String) relies on buildObject(JSONArray), so null lists and
 * arrays come back as null at both levels. willBuildObject runs the string path and treats a null
 * result or any exception as failure.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ResourceUsage;

import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/** Converts ResourceUsage list JSON strings and JSON arrays to and from List<ResourceUsage> 
 * objects. */
public class ResourceUsageListConverter implements JSONListConverter<ResourceUsage>
{
    private final JSONConverter<ResourceUsage> resourceUsages;
    
    public ResourceUsageListConverter(JSONConverter<ResourceUsage> resourceUsages)
    {
        this.resourceUsages = resourceUsages;
    }
    
    @Override
    public JSONArray buildJSONArray(List<ResourceUsage> objects) {
        JSONArray array = null;
        
        if(objects != null)
        {
            array = new JSONArray();
            for(ResourceUsage object : objects)
            {
                // Elements are converted one by one in list order, so the array keeps the list's
                // order and length.
                array.add(resourceUsages.buildJSONObject(object));
            }
        }
        
        return array;
    }

    @Override
    public List<ResourceUsage> buildObject(JSONArray array) {
        List<ResourceUsage> usages = null;
        
        if(array != null)
        {
            usages = new LinkedList<>();
            
            for(Object object : array)
            {
                // An element that is not an object throws ClassCastException, which
                // willBuildObject counts as a failure, the same as a parse error.
                usages.add(resourceUsages.buildObject((JSONObject)object));
            }
        }
        
        return usages;
    }

    @Override
    public List<ResourceUsage> buildObject(String string) {
        try
        {
            // The text null parses to a null array and gives a null list rather than an exception.
            return buildObject((JSONArray)JSONValue.parseWithException(string));
        } 
        catch (ParseException parse) 
        {
            throw new IllegalArgumentException(parse);
        }
    }

    @Override
    public String buildString(List<ResourceUsage> objects) {
        JSONArray array = buildJSONArray(objects);
        return (array != null) ? array.toJSONString() : null;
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
