/*
 * Converts an attachment-exists reply, a single boolean flag, to and from JSON.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.AttachmentExistsReply;

import org.json.simple.JSONObject;

public class AttachmentExistsReplyConverter extends MessageConverter<AttachmentExistsReply> {

    private static final String ATTACHMENT_EXISTS = "attachment_exists";

    @Override
    public JSONObject buildJSONObject(AttachmentExistsReply object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            // The boolean is autoboxed and stored as a JSON true or false.
            json.put(ATTACHMENT_EXISTS, object.getAttachmentExists());
        }
        return json;
    }

    @Override
    public AttachmentExistsReply buildObject(JSONObject json) {
        AttachmentExistsReply reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            if ( op != null && op.equals("attachment_exists_reply") ) {
                // Unboxing requires the field: a missing or null value throws
                // NullPointerException, and a non-boolean value throws ClassCastException.
                boolean attachmentExists = (Boolean) json.get(ATTACHMENT_EXISTS);
                reply = new AttachmentExistsReply(attachmentExists);
            }
        }
        return reply;
    }
}
