/*
 * Converts a check-in-data-store reply, which has no payload, to and from JSON. Writing adds only
 * the shared message properties, and reading builds an empty reply when the operation matches.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CheckInDataStoreReply;

import org.json.simple.JSONObject;

/**
 * A message converter class for messages of type CheckInDataStoreReply.
 *
 */
public class CheckInDataStoreReplyConverter extends MessageConverter<CheckInDataStoreReply> {

    @Override
    public JSONObject buildJSONObject(CheckInDataStoreReply object) {

        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }

        return json;
    }

    @Override
    public CheckInDataStoreReply buildObject(JSONObject json) {

        CheckInDataStoreReply reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            // A null or different operation gives a null result instead of an exception.
            if ( op != null && op.equals("check_in_data_store_reply") ) {
                reply = new CheckInDataStoreReply();
            }
        }
        return reply;
    }
}
