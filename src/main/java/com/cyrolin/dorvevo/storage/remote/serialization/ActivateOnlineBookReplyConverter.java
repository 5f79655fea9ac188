/*
 * Converts an activate-online-book reply, whose only payload is a data store handle, to and from
 * JSON. The handle object produced by the injected handle converter is nested under a single key.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.ActivateOnlineBookReply;

import org.json.simple.JSONObject;

public class ActivateOnlineBookReplyConverter extends MessageConverter<ActivateOnlineBookReply> {

    private static final String HANDLE = "handle";

    private final JSONConverter<DataStoreHandle> handles;

    public ActivateOnlineBookReplyConverter(final JSONConverter<DataStoreHandle> handles) {

        // Rejects a null converter at construction time with NullPointerException.
        this.handles = Preconditions.checkNotNull(handles);
    }

    @Override
    public JSONObject buildJSONObject(ActivateOnlineBookReply object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(HANDLE, handles.buildJSONObject(object.getHandle()));
        }
        return json;
    }

    @Override
    public ActivateOnlineBookReply buildObject(JSONObject json) {
        ActivateOnlineBookReply reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            if ( "activate_online_book_reply".equals(op) ) {
                // The handle field is cast and passed on as is, so how the handle converter treats
                // a missing field decides the result here.
                final DataStoreHandle handle = handles.buildObject((JSONObject) json.get(HANDLE));
                reply = new ActivateOnlineBookReply(handle);
            }
        }
        return reply;
    }
}
