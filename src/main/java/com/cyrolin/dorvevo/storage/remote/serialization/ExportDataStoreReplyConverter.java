/*
 * Converts an export reply, which holds no data beyond the inherited message properties, to and
 * from JSON. Decoding only checks that the operation is "export_data_store_reply" and otherwise
 * returns null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ExportDataStoreReply;

import org.json.simple.JSONObject;

public class ExportDataStoreReplyConverter extends MessageConverter<ExportDataStoreReply> {

    @Override
    public JSONObject buildJSONObject(final ExportDataStoreReply object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);
        }

        return (json);
    }

    @Override
    public ExportDataStoreReply buildObject(final JSONObject json) {

        ExportDataStoreReply reply = null;

        if (json != null) {

            final String op = getOperation(json);

            if ((op != null) && ("export_data_store_reply".equals(op))) {

                // The reply has no fields, so a new empty instance is all that decoding needs to
                // build.
                reply = new ExportDataStoreReply();
            }
        }

        return (reply);
    }
}
