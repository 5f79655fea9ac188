/*
 * Converts a count reply to JSON by adding its count under "count" to the message properties. It
 * rebuilds the reply only when the operation is "count_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CountReply;

import org.json.simple.JSONObject;

/**
 * Converts {@link CountReply} to and from JSON.
 */
public class CountReplyConverter extends MessageConverter<CountReply> {
	@Override
	public JSONObject buildJSONObject(CountReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put("count", object.getCount());
		}
		return json;
	}
	
	@Override
	public CountReply buildObject(JSONObject json) {
		CountReply reply = null;
		if (json != null) {
			String operation = getOperation(json);
			if (operation != null && operation.equals("count_reply")) {
				// intValue keeps 32 bits. A missing count makes the cast value null and throws
				// NullPointerException.
				int count = ((Number)json.get("count")).intValue();
				reply = new CountReply(count);
			}
		}
		return reply;
	}
}
