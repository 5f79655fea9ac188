/*
 * Converts the request that opens a session. Besides the request fields, it carries a data store
 * handle, stored through the injected handle converter, and the user name and password as plain
 * strings. Reading accepts only "session_start_message" and rebuilds each field from the same keys
 * used for writing.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.SessionStartRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of session start requests.
 */
public class SessionStartRequestConverter extends RequestConverter<SessionStartRequest> {
	/**
	 * Handles the nested "data_store_handle" object in both directions.
	 */
	private final JSONConverter<DataStoreHandle> handleConverter;
	
	public SessionStartRequestConverter(JSONConverter<DataStoreHandle> handleConverter) {
		this.handleConverter = handleConverter;
	}

	@Override
	public JSONObject buildJSONObject(SessionStartRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put("data_store_handle", 
					handleConverter.buildJSONObject(object.getHandle()));
			// User and password are stored as plain string values and read back with a String
			// cast.
			json.put("user", object.getUser());
			json.put("password", object.getPassword());
		}
		return json;
	}

	@Override
	public SessionStartRequest buildObject(JSONObject json) {
		SessionStartRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && 
					op.equals("session_start_message")) {
				// The session ID may be null, and it is passed to SessionStartRequest as read.
				UUID sessionId = getSessionId(json);
				DataStoreHandle handle = handleConverter.buildObject((JSONObject) 
						json.get("data_store_handle"));
				String user = (String) json.get("user");
				// If either credential value is not a string, the cast throws ClassCastException.
				String password = (String) json.get("password");
				request = new SessionStartRequest(sessionId, handle, user, password);
			}
		}
		return request;
	}
}
