/*
 * Converts an update reply to JSON and back; the reply holds nothing beyond the common message
 * properties. Parsing returns a new reply only for "update_reply" and returns null otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.UpdateReply;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of update replies.
 */
public class UpdateReplyConverter extends MessageConverter<UpdateReply> {

	@Override
	public JSONObject buildJSONObject(UpdateReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			// A null object gives null JSON.
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public UpdateReply buildObject(JSONObject json) {
		UpdateReply reply = null;
		if (json != null) {
			String operation = getOperation(json);
			if (operation != null &&
					operation.equals("update_reply")) {
				reply = new UpdateReply();
			}
		}
		return reply;
	}
}
