/*
 * Converts an acknowledge-pending-previews reply to and from a JSON object. The reply carries no
 * fields of its own, so writing adds only the shared message properties, and reading just checks
 * the operation name before building an empty reply.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.AcknowledgePendingPreviewsReply;

import org.json.simple.JSONObject;

public class AcknowledgePendingPreviewsReplyConverter extends MessageConverter<AcknowledgePendingPreviewsReply> {

    @Override
    public JSONObject buildJSONObject(AcknowledgePendingPreviewsReply object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }
        return json;
    }

    @Override
    public AcknowledgePendingPreviewsReply buildObject(JSONObject json) {
        AcknowledgePendingPreviewsReply reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            // Any other operation, or a missing one, leaves the result null rather than throwing.
            if ( op != null && op.equals("acknowledge_pending_previews_reply") ) {
                reply = new AcknowledgePendingPreviewsReply();
            }
        }
        return reply;
    }
}
