/*
 * Converts a check-out-data-store reply, which carries nothing beyond the shared message
 * properties, to and from JSON.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CheckOutDataStoreReply;

import org.json.simple.JSONObject;

/**
 * A message converter class for messages of type CheckOutDataStoreReply.
 *
 */
public class CheckOutDataStoreReplyConverter extends MessageConverter<CheckOutDataStoreReply> {

    @Override
    public JSONObject buildJSONObject(CheckOutDataStoreReply object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }
        return json;
    }

    @Override
    public CheckOutDataStoreReply buildObject(JSONObject json) {
        CheckOutDataStoreReply reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            // Both a missing operation and a mismatched one return null, since op is checked for
            // null before equals.
            if ( op != null && op.equals("check_out_data_store_reply") ) {
                reply = new CheckOutDataStoreReply();
            }
        }
        return reply;
    }
}
