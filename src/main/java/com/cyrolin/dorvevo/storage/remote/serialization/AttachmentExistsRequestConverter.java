/*
 * Converts a request asking whether an attachment exists for a resource handle and identifier. It
 * extends RequestConverter, whose getSessionId supplies the session id on reading. The handle is
 * nested through the injected resource-handle converter, and the identifier is a plain string.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.AttachmentExistsRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class AttachmentExistsRequestConverter extends RequestConverter<AttachmentExistsRequest> {

    private final String HANDLE = "handle";
    private final String IDENTIFIER = "identifier";

    /**
     * Resource-handle converter used for the nested handle in both directions; the constructor
     * rejects null.
     */
    private final JSONConverter<ResourceHandle> handles;

    public AttachmentExistsRequestConverter(final JSONConverter<ResourceHandle> handles) {
        if ( handles == null ) {
            throw new NullPointerException("The handles argument can not be null.");
        }
        this.handles = handles;
    }

    @Override
    public JSONObject buildJSONObject(AttachmentExistsRequest object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(HANDLE, handles.buildJSONObject(object.getHandle()));
            json.put(IDENTIFIER, object.getIdentifier());
        }
        return json;
    }

    @Override
    public AttachmentExistsRequest buildObject(JSONObject json) {
        AttachmentExistsRequest request = null;
        if ( json != null ) {
            String op = getOperation(json);
            if ( op != null && op.equals("attachment_exists_request") ) {
                // The session id is read through the base class helper rather than from a key
                // declared here.
                UUID sessionId = getSessionId(json);
                ResourceHandle handle = handles.buildObject((JSONObject) json.get(HANDLE));
                // A missing identifier reads as null, and the request is built with it anyway.
                String identifier = (String) json.get(IDENTIFIER);
                request = new AttachmentExistsRequest(sessionId, handle, identifier);
            }
        }
        return request;
    }
}
