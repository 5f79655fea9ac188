/*
 * Converts session end requests to JSON and back. Writing goes entirely through the inherited
 * request properties. Reading accepts only "session_end_request" and rebuilds the request from its
 * session ID alone.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.SessionEndRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of session end requests.
 */
public class SessionEndRequestConverter extends RequestConverter<SessionEndRequest> {

	@Override
	public JSONObject buildJSONObject(SessionEndRequest object) {
		JSONObject json = null;
		if (object != null){
			json = new JSONObject();
			// Writes the inherited message properties plus the session and batch IDs.
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public SessionEndRequest buildObject(JSONObject json) {
		SessionEndRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && op.equals("session_end_request")) {
				// Null when the key is absent or holds null.
				UUID sessionId = getSessionId(json);
				request = new SessionEndRequest(sessionId);
			}
		}
		return request;
	}
}
