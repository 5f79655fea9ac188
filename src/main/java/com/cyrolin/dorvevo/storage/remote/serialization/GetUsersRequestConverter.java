/*
 * Converts a GetUsersRequest, which carries a username, a password and a data store handle, to and
 * from JSON. The two strings are top-level fields, while the handle is nested through an injected
 * converter; the superclass supplies the common message properties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.GetUsersRequest;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class GetUsersRequestConverter
       extends MessageConverter<GetUsersRequest> {
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String HANDLE = "handle";
    
    private final JSONConverter<DataStoreHandle> handles;
    
    public GetUsersRequestConverter (JSONConverter<DataStoreHandle> handles) {
        // A null handle converter is rejected here with NullPointerException.
        this.handles = Preconditions.checkNotNull (handles);
    }
    
    @Override
    public JSONObject buildJSONObject (GetUsersRequest object) {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties (json, object);
            
            // Username and password are written as plain string fields and are put as given, so a
            // null value becomes JSON null.
            json.put (USERNAME, object.getUsername());
            json.put (PASSWORD, object.getPassword());
            json.put (HANDLE, handles.buildJSONObject (object.getHandle()));
        }
        
        return (json);
    }
    
    @Override
    public GetUsersRequest buildObject (JSONObject json) {
        GetUsersRequest request = null;
        
        // Returns null for null input or any operation other than get_users_request; the
        // literal-first equals makes a null operation simply fail the match.
        if ((json != null) && ("get_users_request".equals (getOperation (json)))) {
            // A missing key gives null, while a value of another JSON type makes the cast throw
            // ClassCastException.
            String username = (String) json.get (USERNAME);
            String password = (String) json.get (PASSWORD);
            DataStoreHandle handle = handles.buildObject ((JSONObject) json.get (HANDLE));
            request = new GetUsersRequest (username, password, handle);
        }
        
        return (request);
    }
}
