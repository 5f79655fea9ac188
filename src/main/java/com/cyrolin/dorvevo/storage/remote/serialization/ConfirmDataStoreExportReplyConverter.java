/*
 * Maps a confirm-data-store-export reply, a message with no fields of its own, to JSON that holds
 * only the inherited message properties. It rebuilds the reply only when the operation is
 * "confirm_data_store_export_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ConfirmDataStoreExportReply;

import org.json.simple.JSONObject;

/**
 * Converts {@link ConfirmDataStoreExportReply} to and from JSON.
 */
public class ConfirmDataStoreExportReplyConverter extends MessageConverter<ConfirmDataStoreExportReply> {
	@Override
	public JSONObject buildJSONObject(ConfirmDataStoreExportReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public ConfirmDataStoreExportReply buildObject(JSONObject json) {
		ConfirmDataStoreExportReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			// Null input or any other operation yields null rather than an exception.
			if (op != null && op.equals("confirm_data_store_export_reply")) {
				reply = new ConfirmDataStoreExportReply();
			}
		}
		return reply;
	}
}
