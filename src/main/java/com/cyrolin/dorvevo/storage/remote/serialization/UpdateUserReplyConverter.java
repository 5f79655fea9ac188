/*
 * Converts an update user reply, which has only the common message properties, to JSON and back.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.UpdateUserReply;

import org.json.simple.JSONObject;

public class UpdateUserReplyConverter extends MessageConverter<UpdateUserReply> {

	@Override
	public JSONObject buildJSONObject(UpdateUserReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}

	@Override
	public UpdateUserReply buildObject(JSONObject json) {
		UpdateUserReply request = null;
		// With the literal first, a null operation just fails the test, so no separate null check
		// is needed.
		if (json != null && "update_user_reply".equals
				(getOperation(json))) {
			request = new UpdateUserReply();
		}
		return request;
	}
}
