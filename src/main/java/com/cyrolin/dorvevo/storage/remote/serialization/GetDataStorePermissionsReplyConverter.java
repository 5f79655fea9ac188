/*
 * Converts a GetDataStorePermissionsReply message to and from JSON, holding its permissions as a
 * nested object under one key through an injected permissions converter while the superclass
 * supplies the common message properties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStorePermissionsReply;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class GetDataStorePermissionsReplyConverter
       extends MessageConverter<GetDataStorePermissionsReply> {
    private static final String PERMISSIONS = "permissions";
    
    private final JSONConverter<DataStorePermissions> permissions;
    
    public GetDataStorePermissionsReplyConverter (JSONConverter<DataStorePermissions> permissions) {
        // A null converter is rejected at construction, so both conversion methods can use the
        // field without checks.
        this.permissions = Preconditions.checkNotNull (permissions);
    }
    
    @Override
    public JSONObject buildJSONObject (GetDataStorePermissionsReply object) {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties (json, object);
            
            // The permissions object is delegated to the injected converter and nested under the
            // permissions key.
            json.put (PERMISSIONS, permissions.buildJSONObject (object.getPermissions()));
        }
        
        return (json);
    }
    
    @Override
    public GetDataStorePermissionsReply buildObject (JSONObject json) {
        GetDataStorePermissionsReply reply = null;
        
        // Only JSON whose operation is get_data_store_permissions_reply is accepted; anything else
        // or null yields null. Calling equals on the literal keeps a null operation from throwing.
        if ((json != null) && ("get_data_store_permissions_reply".equals (getOperation (json)))) {
            DataStorePermissions p = permissions.buildObject ((JSONObject) json.get (PERMISSIONS));
            reply = new GetDataStorePermissionsReply (p);
        }
        
        return (reply);
    }
}
