/*
 * Converts a GetDataStorePermissionsRequest message to and from JSON. The message's data store
 * handle and user are written as nested objects under their own keys by two injected converters,
 * and read back by the same converters. The superclass supplies the common message properties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStorePermissionsRequest;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class GetDataStorePermissionsRequestConverter
       extends MessageConverter<GetDataStorePermissionsRequest> {
    private static final String HANDLE = "handle";
    private static final String USER = "user";
    
    private final JSONConverter<DataStoreHandle> handles;
    private final JSONConverter<User> users;
    
    public GetDataStorePermissionsRequestConverter (
            JSONConverter<DataStoreHandle> handles,
            JSONConverter<User> users) {
        // Both converters are required; a null one fails here with NullPointerException instead of
        // during a later conversion.
        this.handles = Preconditions.checkNotNull (handles);
        this.users = Preconditions.checkNotNull (users);
    }
    
    @Override
    public JSONObject buildJSONObject (GetDataStorePermissionsRequest object) {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties (json, object);
            
            // Each nested value comes from its own converter, so the handle and user formats stay
            // defined in one place each.
            json.put (HANDLE, handles.buildJSONObject (object.getHandle()));
            json.put (USER, users.buildJSONObject (object.getUser()));
        }
        
        return (json);
    }
    
    @Override
    public GetDataStorePermissionsRequest buildObject (JSONObject json) {
        GetDataStorePermissionsRequest request = null;
        
        // Returns null for null input or any operation other than
        // get_data_store_permissions_request; the literal-first equals makes a null operation
        // simply fail the match.
        if ((json != null) && ("get_data_store_permissions_request".equals (getOperation (json)))) {
            // A missing key passes null to the converter, and the request is built from whatever
            // that converter returns for it.
            DataStoreHandle handle = handles.buildObject ((JSONObject) json.get (HANDLE));
            User user = users.buildObject ((JSONObject) json.get (USER));
            request = new GetDataStorePermissionsRequest (handle, user);
        }
        
        return (request);
    }
}
