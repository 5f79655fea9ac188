package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.UnlockResourceReply;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of unlock resource replies.
 * The reply carries nothing beyond the common message properties.
 */
public class UnlockResourceReplyConverter extends MessageConverter<UnlockResourceReply> {

	@Override
	public JSONObject buildJSONObject(UnlockResourceReply object) {
		JSONObject json = null;
		if (object != null){
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}

	/**
	 * Null for null input or any operation other than "unlock_resource_reply"; nothing besides the
	 * operation is read.
	 */
	@Override
	public UnlockResourceReply buildObject(JSONObject json) {
		UnlockResourceReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && 
					op.equals("unlock_resource_reply")) {
				reply = new UnlockResourceReply();
			}
		}
		return reply;
	}

}
