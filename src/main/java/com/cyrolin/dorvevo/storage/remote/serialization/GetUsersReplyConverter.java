/*
 * Converts a GetUsersReply message to and from JSON, holding its list of users as a JSON array
 * under the users key; the injected list converter builds the array on write and the list on read.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.storage.remote.message.GetUsersReply;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class GetUsersReplyConverter
       extends MessageConverter<GetUsersReply> {
    private static final String USERS = "users";
    
    private final JSONListConverter<User> userLists;
    
    public GetUsersReplyConverter (JSONListConverter<User> userLists) {
        // A null list converter is rejected at construction with NullPointerException.
        this.userLists = Preconditions.checkNotNull (userLists);
    }
    
    @Override
    public JSONObject buildJSONObject (GetUsersReply object) {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties (json, object);
            
            // The whole list is handed to the list converter, which produces the JSON array stored
            // under the users key.
            json.put (USERS, userLists.buildJSONArray (object.getUsers()));
        }
        
        return (json);
    }
    
    @Override
    public GetUsersReply buildObject (JSONObject json) {
        GetUsersReply reply = null;
        
        // Returns null for null input or when the operation differs from the literal below;
        // otherwise the array under the users key is turned back into a list.
        if ((json != null) && ("get_user_request".equals (getOperation (json)))) {
            List<User> users = userLists.buildObject ((JSONArray) json.get (USERS));
            reply = new GetUsersReply (users);
        }
        
        return (reply);
    }
}
