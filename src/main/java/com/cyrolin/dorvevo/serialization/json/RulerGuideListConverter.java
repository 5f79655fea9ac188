/*
 * Converts lists of RulerGuide objects to and from JSON arrays and strings by passing each element
 * to the RulerGuide converter given at construction, which must not be null. The string methods
 * sit on top of the array methods. willBuildObject runs the string conversion and logs a warning
 * when it throws. Null lists and arrays map to null in the array-level methods.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.model.RulerGuide;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class RulerGuideListConverter implements JSONListConverter<RulerGuide>
{
    private final JSONConverter<RulerGuide> rulerGuideConverter;
    
    public RulerGuideListConverter(JSONConverter<RulerGuide> rulerGuideConverter)
    {
        if(rulerGuideConverter == null)
        {
            throw new NullPointerException("The rulerGuideConverter argument can not be null.");
        }
        this.rulerGuideConverter = rulerGuideConverter;
    }
    
    @Override
    public JSONArray buildJSONArray(List<RulerGuide> objects) {
        
        JSONArray array = null;
        
        if(objects != null)
        {
            array = new JSONArray();
            for(RulerGuide object : objects)
            {
                array.add(rulerGuideConverter.buildJSONObject(object));
            }
        }
        
        return array;
    }

    @Override
    public List<RulerGuide> buildObject(JSONArray array) {
        List<RulerGuide> guides = null;
        
        if(array != null)
        {
            guides = new LinkedList<>();
            
            // Each element is cast to JSONObject and converted in array order; an element such as
            // 3 throws ClassCastException, which willBuildObject catches and logs.
            for(Object object : array)
            {
                guides.add(rulerGuideConverter.buildObject((JSONObject)object));
            }
        }
        
        return guides;
    }

    @Override
    public List<RulerGuide> buildObject(String string) {
        try
        {
            // Only a ParseException is rewrapped as IllegalArgumentException; a result that is not
            // an array, such as {}, throws ClassCastException unwrapped.
            return buildObject((JSONArray)JSONValue.parseWithException(string));
        }
        catch(ParseException parse)
        {
            throw new IllegalArgumentException(
                    "The string argument does not contain a valid list of ruler guides.", parse);
        }
    }

    @Override
    public String buildString(List<RulerGuide> objects) {
        return buildJSONArray(objects).toJSONString();
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try
        {
            // The result is discarded, so the check is true whenever the conversion returns
            // normally.
            buildObject(string);
            willBuildObject = true;
        }
        catch(Exception generic)
        {
            Logger.getLogger(RulerGuideListConverter.class.getName()).log(Level.WARNING, 
                    "The string argument is not a valid list of ruler guides.", generic);
        }
        return willBuildObject;
    }
}
