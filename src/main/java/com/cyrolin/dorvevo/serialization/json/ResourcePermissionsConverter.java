/*
 * Maps a ResourcePermissions to a JSON object with a handle entry, a user entry and an
 * allow_editing flag, and maps such objects back. The handle and user parts go to the two injected
 * converters, which the constructor requires to be non-null, so this class only arranges the keys.
 * Only the JSONObject conversions are defined here.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import org.json.simple.JSONObject;

public class ResourcePermissionsConverter extends AbstractJsonConverter<ResourcePermissions>
{
    private static final String HANDLE = "handle";
    private static final String USER = "user";
    private static final String ALLOW_EDITING = "allow_editing";
    
    private final JSONConverter<ResourceHandle> handles;
    private final JSONConverter<User> users;
    
    public ResourcePermissionsConverter(
            JSONConverter<ResourceHandle> handles,
            JSONConverter<User> users) {
        this.handles = Preconditions.checkNotNull(handles);
        this.users = Preconditions.checkNotNull(users);
    }

    @Override
    public JSONObject buildJSONObject(ResourcePermissions object) {
        JSONObject json = null;
        
        if(object != null)
        {
            json = new JSONObject();
            
            json.put(HANDLE, handles.buildJSONObject(object.getHandle()));
            json.put(USER, users.buildJSONObject(object.getUser()));
            json.put(ALLOW_EDITING, object.getAllowEditing());
        }
        
        return json;
    }

    @Override
    public ResourcePermissions buildObject(JSONObject json) {
        ResourcePermissions permissions = null;
        
        if(json != null)
        {
            ResourceHandle handle = handles.buildObject((JSONObject)json.get(HANDLE));
            User user = users.buildObject((JSONObject)json.get(USER));
            // The flag is unboxed from Boolean, so the entry must be present and must be a JSON
            // true or false: a missing key throws NullPointerException, and a string such as
            // "true" throws ClassCastException.
            boolean allowEditing = (Boolean)json.get(ALLOW_EDITING);
            
            permissions = new ResourcePermissions(handle, user, allowEditing);
        }
        
        return permissions;
    }
}
