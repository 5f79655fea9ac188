/*
 * Converts RulerGuide objects to a JSON object holding an ObjectType tag, the orientation's enum
 * constant name and the numeric location, and converts such objects back. The string methods wrap
 * the JSONObject conversions. willBuildObject tries the string conversion and logs a warning
 * through the class's logger when it throws.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.RulerGuideOrientation;
import com.cyrolin.dorvevo.model.RulerGuide;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/** JSONConverter implementation dealing with RulerGuide objects. */
public class RulerGuideConverter implements JSONConverter<RulerGuide>
{
    public static final String TYPE_VALUE = "RulerGuide";
    
    public static final String ORIENTATION_KEY = "orientation";
    public static final String LOCATION_KEY = "location";
    
    private final Logger logger;
    
    public RulerGuideConverter()
    {
        logger = Logger.getLogger(RulerGuideConverter.class.getName());
    }
    
    @Override
    public JSONObject buildJSONObject(RulerGuide object) {
        
        JSONObject json = null;
        
        if(object != null)
        {
            json = new JSONObject();
            
            json.put("ObjectType", TYPE_VALUE);
            // name() is the exact text that valueOf expects back, so the stored string must match
            // a RulerGuideOrientation constant or reading throws IllegalArgumentException.
            json.put(ORIENTATION_KEY, object.getOrientation().name());
            json.put(LOCATION_KEY, object.getLocation());
        }
        
        return json;
    }

    @Override
    public RulerGuide buildObject(JSONObject json) {
        RulerGuide guide = null;
        
        if(json != null)
        {
           RulerGuideOrientation orientation = RulerGuideOrientation.valueOf(
                    (String)json.get(ORIENTATION_KEY));
           // json-simple parses decimals as Double and whole numbers as Long, so reading through
           // Number accepts both; 12.0 and 12 each give 12.0f.
           float location = ((Number)json.get(LOCATION_KEY)).floatValue();
           
           guide = new RulerGuide(orientation, location);
        }
        
        return guide;
    }

    @Override
    public String buildString(RulerGuide object) {
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public RulerGuide buildObject(String string) {
        try 
        {
            return buildObject((JSONObject)JSONValue.parseWithException(string));
        } 
        catch (ParseException parse) 
        {
            throw new IllegalArgumentException(
                    "The string argument is not a valid RulerGuide.", parse);
        }
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try
        {
            buildObject(string);
            // Success means only that no exception was thrown; the returned guide is not checked
            // for null.
            willBuildObject = true;
        }
        catch(Exception generic)
        {
            logger.log(Level.WARNING, 
                    "The string argument is not a valid RulerGuide.", generic);
        }
        return willBuildObject;
    }
}
