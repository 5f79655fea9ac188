package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.UnlockDataStoreReply;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of unlock data store replies.
 * The reply carries nothing beyond the common message properties.
 */
public class UnlockDataStoreReplyConverter extends MessageConverter<UnlockDataStoreReply> {

	@Override
	public JSONObject buildJSONObject(UnlockDataStoreReply object) {
		JSONObject json = null;
		if (object != null){
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}

	/**
	 * Null for null input or any operation other than "unlock_data_store_reply"; nothing besides
	 * the operation is read.
	 */
	@Override
	public UnlockDataStoreReply buildObject(JSONObject json) {
		UnlockDataStoreReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && 
					op.equals("unlock_data_store_reply")) {
				reply = new UnlockDataStoreReply();
			}
		}
		return reply;
	}

}
