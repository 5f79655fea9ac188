/*
 * Turns a ListAttachmentsReply into a JSON object and back, storing the attachment names as a JSON
 * array under one key through the injected string list converter; a null input yields null in both
 * directions.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListAttachmentsReply;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ListAttachmentsReplyConverter extends MessageConverter<ListAttachmentsReply>
{
    private static final String ATTACHMENTS = "attachments";
    private final JSONListConverter<String> stringLists;
    
    public ListAttachmentsReplyConverter(final JSONListConverter<String> stringLists)
    {
        this.stringLists = stringLists;
    }
    
    @Override
    public JSONObject buildJSONObject(ListAttachmentsReply object)
    {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(ATTACHMENTS, stringLists.buildJSONArray(object.getAttachments()));
        }
        
        return json;
    }
    
    @Override
    public ListAttachmentsReply buildObject(JSONObject json)
    {
        ListAttachmentsReply reply = null;
        
        if (json != null) {
            String op = getOperation(json);
            
            // Any other operation value, or none at all, makes this return null instead of
            // throwing, so callers must check for null.
            if (op != null && op.equals("list_attachments_reply")) {
                // An absent key passes null to the list converter, and a value that is not a JSON
                // array throws ClassCastException.
                List<String> attachments = stringLists.buildObject((JSONArray) json.get(ATTACHMENTS));
                reply = new ListAttachmentsReply(attachments);
            }
        }
        
        return reply;
    }
    
}
