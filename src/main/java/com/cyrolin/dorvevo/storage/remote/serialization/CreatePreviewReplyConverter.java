/*
 * Converts a create-preview reply, which holds a notification address string, to JSON under
 * "notification_address" and back. Reading happens only for the "create_preview_reply" operation;
 * null input or any other operation gives null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CreatePreviewReply;

import org.json.simple.JSONObject;

/**
 * Converts {@link CreatePreviewReply} to and from JSON.
 */
public class CreatePreviewReplyConverter extends MessageConverter<CreatePreviewReply> {
	private static final String NOTIFICATION_ADDRESS_PROPERTY = "notification_address";
	
	@Override
	public JSONObject buildJSONObject(CreatePreviewReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(NOTIFICATION_ADDRESS_PROPERTY, object.getNotificationAddress());
		}
		return json;
	}
	
	@Override
	public CreatePreviewReply buildObject(JSONObject json) {
		CreatePreviewReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && op.equals("create_preview_reply")) {
				// An absent key yields a reply with a null address; a non-string value throws
				// ClassCastException.
				String notificationAddress = (String)json.get(NOTIFICATION_ADDRESS_PROPERTY);
				reply = new CreatePreviewReply(notificationAddress);
			}
		}
		return reply;
	}
}
