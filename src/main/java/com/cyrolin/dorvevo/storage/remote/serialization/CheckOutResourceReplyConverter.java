/*
 * Converts a check-out-resource reply, which has no payload, to and from JSON, writing only the
 * shared message properties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CheckOutResourceReply;

import org.json.simple.JSONObject;

public class CheckOutResourceReplyConverter extends MessageConverter<CheckOutResourceReply> {

    @Override
    public JSONObject buildJSONObject(CheckOutResourceReply object) {

        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }

        return json;
    }

    @Override
    public CheckOutResourceReply buildObject(JSONObject json) {

        CheckOutResourceReply reply = null;
        if ( json != null ) {

            String op = getOperation(json);
            // A missing or different operation leaves the reply null instead of throwing.
            if ( op != null && op.equals("check_out_resource_reply") ) {
                reply = new CheckOutResourceReply();
            }
        }

        return reply;
    }
}
