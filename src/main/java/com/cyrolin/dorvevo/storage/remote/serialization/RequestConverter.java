/*
 * Adds the request-only fields, session ID and batch ID, to the JSON written by the base message
 * converter, and reads them back as UUIDs for subclasses' buildObject methods. Both IDs are stored
 * as strings, and a null ID is stored as a null value.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.Request;

import java.util.UUID;

import org.json.simple.JSONObject;

public abstract class RequestConverter<T extends Request> extends MessageConverter<T> {
	private static final String BATCH_ID_PARAMETER = "batch_id";

	@Override
	public void setMessageProperties(JSONObject json, Message message) {
		// The base properties go in first; subclasses call this before adding their own keys.
		super.setMessageProperties(json, message);
		UUID sessionId = ((Request) message).getSessionId();
		json.put("session_id",
				sessionId != null ? sessionId.toString() : null);
		UUID batchId = ((Request) message).getBatchId();
		json.put(BATCH_ID_PARAMETER,
				batchId != null ? batchId.toString() : null);
	}

	public UUID getSessionId(JSONObject json) {
		String sessionIdString = (String) json.get("session_id");
		UUID sessionId = null;
		if (sessionIdString != null) {
			// A malformed string makes UUID.fromString throw IllegalArgumentException.
			sessionId = UUID.fromString(sessionIdString);
		}
		return sessionId;
	}

	public UUID getBatchId(JSONObject json) {
		String batchIdString = (String) json.get(BATCH_ID_PARAMETER);
		// A missing key and an explicit null value both give null.
		return batchIdString != null ? UUID.fromString(batchIdString) : null;
	}
}
