/*
 * Converts a session end reply to and from JSON; the reply carries only the common message
 * properties. Parsing yields a reply only when the operation is "session_end_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.SessionEndReply;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of session end replies.
 */
public class SessionEndReplyConverter extends MessageConverter<SessionEndReply> {

	@Override
	public JSONObject buildJSONObject(SessionEndReply object) {
		JSONObject json = null;
		if (object != null){
			json = new JSONObject();
			// Null input gives null output rather than an empty object.
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public SessionEndReply buildObject(JSONObject json) {
		SessionEndReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			// Any other operation, or none at all, returns null instead of throwing.
			if (op != null && op.equals("session_end_reply")) {
				reply = new SessionEndReply();
			}
		}
		return reply;
	}
}
