/*
 * Converts a GetRequest message to and from JSON. Besides the common message properties, the
 * requested resource type is stored as a class name and reloaded by name on read, where it must
 * name a subclass of Resource. The session id and resource handle are read through helpers
 * inherited from the handle request superclass.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.GetRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class GetRequestConverter
       extends ResourceHandleRequestConverter<GetRequest> {
    protected GetRequestConverter (JSONConverter<ResourceHandle> handleConverter) {
        super (handleConverter);
    }
    
    @Override
    public JSONObject buildJSONObject (GetRequest object) {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties (json, object);
            // The class is stored by its binary name so that buildObject can load it again with
            // Class.forName.
            json.put ("type", object.getType().getName());
        }
        
        return (json);
    }
    
    @Override
    public GetRequest buildObject (JSONObject json) {
        GetRequest request = null;
        
        if (json != null) {
            String operation = getOperation (json);
            if ((operation != null) && (operation.equals ("get_request"))) {
                // The session id comes from the inherited helper, which reads it from the common
                // message properties.
                UUID sessionId = getSessionId (json);
                
                try {
                    // Passing false loads the class without running its static initializers; the
                    // name is resolved by this converter's class loader, and asSubclass checks
                    // that the type extends Resource.
                    @SuppressWarnings("unchecked")
                    Class<? extends Resource> type =
                        Class.forName ((String) json.get ("type"),
                                       false,
                                       GetRequestConverter.class.getClassLoader())
                             .asSubclass (Resource.class);
                    ResourceHandle handle = getResourceHandle (json);
                    request = new GetRequest (sessionId, type, handle);
                }
                catch (ClassNotFoundException classNotFound) {
                    // An unknown class name surfaces as IllegalArgumentException, the same
                    // exception used below for a type that is not a Resource.
                    throw new IllegalArgumentException (classNotFound);
                }
                catch (ClassCastException classCast) {
                    throw new IllegalArgumentException ("The type does not extend Resource.", classCast);
                }
            }
        }
        
        return (request);
    }
}
