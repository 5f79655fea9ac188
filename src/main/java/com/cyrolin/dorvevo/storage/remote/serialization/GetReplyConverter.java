/*
 * Converts a GetReply message to and from JSON. Writing delegates entirely to the inherited
 * setMessageProperties; reading checks for the get_reply operation and takes the resource from the
 * inherited getResource helper.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.GetReply;

import org.json.simple.JSONObject;

public class GetReplyConverter
       extends ResourceReplyConverter<GetReply> {
    /**
     * Protected, so instances come from this package or from subclasses; the resource converter is
     * handed to the superclass, which owns it.
     */
    protected GetReplyConverter (ResourceConverter converter) {
        super (converter);
    }
    
    @Override
    public JSONObject buildJSONObject (GetReply object) {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties (json, object);
        }
        
        return (json);
    }
    
    @Override
    public GetReply buildObject (JSONObject json) {
        GetReply reply = null;
        
        // Null input and any operation other than get_reply both leave the reply null.
        if (json != null) {
            String operation = getOperation (json);
            if ((operation != null) && (operation.equals ("get_reply"))) {
                Resource resource = getResource (json);
                reply = new GetReply (resource);
            }
        }
        
        return (reply);
    }
}
