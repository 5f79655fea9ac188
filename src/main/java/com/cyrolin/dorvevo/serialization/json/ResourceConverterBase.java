package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import org.json.simple.JSONObject;

/**
 * Shared base for resource converters. It writes and reads the resource handle under one key, so
 * every resource JSON object carries it.
 */
public class ResourceConverterBase
{
    /** The key used to identify the entry for information about the link
     *  for talking to the resource provider. */
    public static final String RESOURCE_HANDLE_KEY = "handle";
    
    /** Converts the handle used for communicating with the resource provider. */
    protected JSONConverter<ResourceHandle> handleConverter;
    
    protected ResourceConverterBase(JSONConverter<ResourceHandle> handleConverter)
    {
        if(handleConverter == null)
        {
            throw new NullPointerException("The handleConverter argument can not be null.");
        }
        this.handleConverter = handleConverter;
    }
    
    /** Sets the entries that will be included in every JSON object. */
    protected void setCommonEntries(JSONObject json, Resource resource)
    {
        // These assertions only run with -ea, so callers must pass non-null arguments themselves.
        assert json != null;
        assert resource != null;
        
        json.put(RESOURCE_HANDLE_KEY, handleConverter.buildJSONObject(resource.getHandle()));
    }
    
    /** Gets the entry in the given object containing information for 
     * communicating with the resource provider. */
    protected ResourceHandle getResourceHandleEntry(JSONObject json)
    {
        // An absent entry passes null to the handle converter. A non-object entry throws
        // ClassCastException.
        return handleConverter.buildObject((JSONObject)json.get(RESOURCE_HANDLE_KEY));
    }
}
