/*
 * Turns a ListAttachmentsRequest into a JSON object and back: inherited helpers write and read the
 * common message properties, and the injected handle converter nests the resource handle as an
 * object under "handle"; a null input yields null in both directions.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListAttachmentsRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ListAttachmentsRequestConverter extends RequestConverter<ListAttachmentsRequest>
{
    private static final String HANDLE = "handle";
    private JSONConverter<ResourceHandle> handles;
    
    public ListAttachmentsRequestConverter(final JSONConverter<ResourceHandle> handles)
    {
        this.handles = handles;
    }
    
    @Override
    public JSONObject buildJSONObject(ListAttachmentsRequest object)
    {
        JSONObject json = null;
        
        if (object != null) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(HANDLE, handles.buildJSONObject(object.getHandle()));
        }
        
        return json;
    }
    
    @Override
    public ListAttachmentsRequest buildObject(JSONObject json)
    {
        ListAttachmentsRequest request = null;
        
        if (json != null) {
            String op = getOperation(json);
            
            // Only the list attachments request operation is accepted; any other operation leaves
            // the result null.
            if (op != null && op.equals("list_attachments_request")) {
                UUID sessionId = getSessionId(json);
                // An absent handle key passes null to the handle converter, and a value that is
                // not a JSON object throws ClassCastException.
                ResourceHandle handle = handles.buildObject((JSONObject) json.get(HANDLE));
                request = new ListAttachmentsRequest(sessionId, handle);
            }
        }
        
        return request;
    }
    
}
