/*
 * Converts a find-user request, a username and a password stored as top-level string properties,
 * to and from JSON. Decoding accepts only the operation "find_user_request" and returns null
 * otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.FindUserRequest;

import org.json.simple.JSONObject;

public class FindUserRequestConverter extends MessageConverter<FindUserRequest> {

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	
	public FindUserRequestConverter() {
		
		super();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(final FindUserRequest object) {

		JSONObject json = null;

		if (object != null) {

			json = new JSONObject();
			setMessageProperties(json, object);

			json.put(USERNAME, object.getUsername());
			json.put(PASSWORD, object.getPassword());
		}

		return json;
	}

	@Override
	public FindUserRequest buildObject(final JSONObject json) {

		FindUserRequest request = null;

		if (json != null && "find_user_request".equals(getOperation(json))) {

			// Missing properties come back as null and go into the request unchanged. A non-string
			// value throws ClassCastException.
			final String 
				username = (String) json.get(USERNAME),
				password = (String) json.get(PASSWORD);
			
			request = new FindUserRequest(username, password);
		}

		return request;
	}
}
