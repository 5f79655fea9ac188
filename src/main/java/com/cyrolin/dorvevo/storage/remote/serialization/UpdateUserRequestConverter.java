/*
 * Converts a request to update a user. It extends MessageConverter directly, so no session or
 * batch ID is written, and the injected user converter stores the user under the "user" key.
 * Reading accepts only "update_user_request".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.UpdateUserRequest;

import org.json.simple.JSONObject;

public class UpdateUserRequestConverter extends MessageConverter<UpdateUserRequest> {
	private static final String USER = "user";
	private final JSONConverter<User> users;
	
	public UpdateUserRequestConverter(JSONConverter<User> users) {
		// A null converter fails at once with NullPointerException.
		this.users = Preconditions.checkNotNull(users);
	}

	@Override
	public JSONObject buildJSONObject(UpdateUserRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(USER, users.buildJSONObject(object.getUser()));
		}
		return json;
	}

	@Override
	public UpdateUserRequest buildObject(JSONObject json) {
		UpdateUserRequest request = null;
		if (json != null && "update_user_request".equals
				(getOperation(json))) {
			// A missing key passes null to the user converter, and a value that is not an object
			// throws ClassCastException.
			User user = users.buildObject((JSONObject) json.get(USER));
			request = new UpdateUserRequest(user);
		}
		return request;
	}

}
