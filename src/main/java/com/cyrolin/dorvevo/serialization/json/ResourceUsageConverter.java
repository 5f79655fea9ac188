/*
 * Converts ResourceUsage objects to and from JSON. It writes an ObjectType tag, the usage's own
 * handle under the key inherited from ResourceConverterBase, a tracked handle and an array of
 * location handles. The handle converter from the base class encodes both the own handle and the
 * tracked one, while the list converter encodes the locations. Reading reverses this only when the
 * tag matches. The string methods and willBuildObject wrap the JSONObject conversions.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/** Converts ResourceUsage objects to and from JSON objects and strings. */
public class ResourceUsageConverter extends ResourceConverterBase 
    implements JSONConverter<ResourceUsage>
{
    public static final String TYPE_VALUE = "ResourceUsage";
    public static final String TRACKED_PROPERTY = "tracked";
    public static final String LOCATIONS_PROPERTY = "locations";
            
    private final JSONListConverter<ResourceHandle> resourceHandleLists;
    
    protected ResourceUsageConverter(JSONConverter<ResourceHandle> handleConverter,
            JSONListConverter<ResourceHandle> resourceHandleLists)
    {
        super(handleConverter);
        this.resourceHandleLists = resourceHandleLists;
    }
    
    @Override
    public JSONObject buildJSONObject(ResourceUsage object) {
        
        JSONObject json = null;
        
        if(object != null)
        {
            json = new JSONObject();
            
            //Set the common entries.
            setCommonEntries(json, object);
            
            // On reading, this tag must equal ResourceUsage exactly; any other value, or a missing
            // tag, makes buildObject return null instead of throwing.
            json.put("ObjectType", TYPE_VALUE);
            json.put(TRACKED_PROPERTY, handleConverter.buildJSONObject(object.getTracked()));
            json.put(LOCATIONS_PROPERTY, resourceHandleLists.buildJSONArray(object.getLocations()));
        }
        
        return json;
    }

    @Override
    public ResourceUsage buildObject(JSONObject json) {
        ResourceUsage usage = null;
        
        if(json != null)
        {
            String type = (String)json.get("ObjectType");
            
            if(type != null && type.equals(TYPE_VALUE))
            {
                // Reads the handle entry that setCommonEntries wrote, using the same handle
                // converter.
                ResourceHandle handle = getResourceHandleEntry(json);
                ResourceHandle tracked = handleConverter.buildObject((JSONObject)json.get(TRACKED_PROPERTY));
                List<ResourceHandle> locations = 
                        resourceHandleLists.buildObject((JSONArray)json.get(LOCATIONS_PROPERTY));
                
                usage = new ResourceUsage(handle, tracked, locations);
            }
        }
        
        return usage;
    }

    @Override
    public String buildString(ResourceUsage object) {
        JSONObject json = buildJSONObject(object);
        return (json != null) ? json.toJSONString() : null;
    }

    @Override
    public ResourceUsage buildObject(String string) {
       try 
        {
            // Malformed text becomes an IllegalArgumentException wrapping the parse error; valid
            // JSON that is not an object, such as [], throws ClassCastException from the cast.
            return buildObject((JSONObject)JSONValue.parseWithException(string));
        } 
        catch (ParseException parse) 
        {
            throw new IllegalArgumentException(parse);
        }
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try
        {
            // Any exception or a null result gives false, so a well-formed object whose ObjectType
            // is, for example, RulerGuide is rejected here too.
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            willBuildObject = false;
        }
        return willBuildObject;
    }
}
