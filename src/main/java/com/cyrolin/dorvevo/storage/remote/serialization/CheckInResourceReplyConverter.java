/*
 * Converts a check-in-resource reply, which has no payload of its own, to and from JSON, checking
 * only the operation name when reading.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CheckInResourceReply;

import org.json.simple.JSONObject;

public class CheckInResourceReplyConverter extends MessageConverter<CheckInResourceReply> {

    @Override
    public JSONObject buildJSONObject(CheckInResourceReply object) {

        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }

        return json;
    }

    @Override
    public CheckInResourceReply buildObject(JSONObject json) {

        CheckInResourceReply reply = null;
        if ( json != null ) {

            String op = getOperation(json);
            // Any operation other than the exact reply name, or none at all, yields null.
            if ( op != null && op.equals("check_in_resource_reply") ) {
                reply = new CheckInResourceReply();
            }
        }

        return reply;
    }
}
