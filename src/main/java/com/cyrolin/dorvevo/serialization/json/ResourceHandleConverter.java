package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/** Creates ResourceHandle objects from JSON objects and strings and builds JSON Objects and 
 * JSON strings from ResourceHandle objects. */
public class ResourceHandleConverter implements JSONConverter<ResourceHandle>
{
    /**
     * Written under "ObjectType". buildObject returns null for any object whose tag differs, so
     * renaming this value makes stored handles unreadable.
     */
    public static final String TYPE_NAME = "ResourceHandle";
    public static final String DATA_STORE_HANDLE_KEY = "DataStoreHandle";
    public static final String UUID_KEY = "UUID";
    
    private JSONConverter<DataStoreHandle> dataStoreHandleConverter;
    
    public ResourceHandleConverter(JSONConverter<DataStoreHandle> dataStoreHandleConverter)
    {
        this.dataStoreHandleConverter = dataStoreHandleConverter;
    }
    
    /** Gets a JSON string representation of the given object. */
    public String buildString(ResourceHandle objectForm)
    {
        String stringForm = null;
        JSONObject jsonForm = buildJSONObject(objectForm);
        
        if(jsonForm != null)
        {
            stringForm = jsonForm.toJSONString();
        }
        
        return stringForm;
    }
    
    /** Gets a JSON object representation of the given object. */
    public JSONObject buildJSONObject(ResourceHandle objectForm)
    {
        JSONObject jsonForm = null;
        
        if(objectForm != null)
        {
            jsonForm = new JSONObject();

            DataStoreHandle handle = objectForm.getDSHandle();
            UUID uuid = objectForm.getUUID();

            jsonForm.put("ObjectType", TYPE_NAME);
            jsonForm.put(DATA_STORE_HANDLE_KEY,dataStoreHandleConverter.buildJSONObject(handle));
            // The UUID is stored in its canonical string form and read back with UUID.fromString.
            jsonForm.put(UUID_KEY, uuid.toString());
        }
        
        return jsonForm;
    }
    
    /** Gets a local object representation of the given JSON string. */
    public ResourceHandle buildObject(String stringForm)
    {
        try
        {
            ResourceHandle handle = null;
            
            // Null input gives null rather than an exception.
            if(stringForm != null)
            {
                handle = buildObject((JSONObject)JSONValue.parseWithException(stringForm));
            }
            
            return handle;
        }
        catch(ParseException parse)
        {
            // Parse failures surface as a plain RuntimeException whose message quotes the input.
            throw new RuntimeException(String.format("\"%s\" is not a valid resource handle.", stringForm));
        }
    }
    
    /** Gets a local object representation of the given JSON Object. */
    public ResourceHandle buildObject(JSONObject jsonForm)
    {
        ResourceHandle handle = null;
        
        if(jsonForm != null)
        {
            String typeName = (String)jsonForm.get("ObjectType");
            // A missing or foreign type tag yields null, not an exception.
            if(typeName != null && typeName.equals(TYPE_NAME))
            {
                DataStoreHandle dsHandle = dataStoreHandleConverter.buildObject(
                        (JSONObject)jsonForm.get(DATA_STORE_HANDLE_KEY));
                // A malformed UUID string throws IllegalArgumentException. A missing entry throws
                // NullPointerException.
                UUID uuid = UUID.fromString((String)jsonForm.get(UUID_KEY));
                handle = new ResourceHandle(dsHandle, uuid);
            }
        }
        
        return handle;
    }
    
    /** Determines if an object that can be represented locally can be constructed
     * from the given JSON string. */
    public boolean willBuildObject(String stringForm)
    {
        boolean willGetObjectForm = false;
        try
        {
            // The RuntimeException catch covers parse failures, casts to the wrong JSON type and
            // bad UUIDs. A null result, from null input or a wrong tag, also gives false.
            willGetObjectForm = (buildObject(stringForm) != null);
        }
        catch(RuntimeException runtime)
        {
            willGetObjectForm = false;
        }
        return willGetObjectForm;
    }
}
