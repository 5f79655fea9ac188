/*
 * Wraps a user in a remove-user request. Writing adds the shared message properties and nests the
 * user under "user". For the matching operation, reading rebuilds the user with the injected
 * converter.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.RemoveUserRequest;

import org.json.simple.JSONObject;

public class RemoveUserRequestConverter extends MessageConverter<RemoveUserRequest>
{
	private static final String USER = "user";

	private final JSONConverter<User> users;

	public RemoveUserRequestConverter(JSONConverter<User> users)
	{
		// checkNotNull rejects a null user converter at construction with NullPointerException.
		this.users = Preconditions.checkNotNull(users);
	}

	@Override
	public JSONObject buildJSONObject(RemoveUserRequest object)
	{
		JSONObject jsonObject = null;
		if (object != null)
		{
			jsonObject = new JSONObject();

			setMessageProperties(jsonObject, object);

			jsonObject.put(USER, users.buildJSONObject(object.getUser()));
		}

		return jsonObject;
	}

	@Override
	public RemoveUserRequest buildObject(JSONObject jsonObject)
	{
		RemoveUserRequest object = null;
		// The literal-first equals keeps a missing operation from throwing; any other operation
		// returns null.
		if (jsonObject != null && "remove_user_request".equals(getOperation(jsonObject)))
		{
			// The nested value must be a JSON object, otherwise the cast throws
			// ClassCastException.
			User user = users.buildObject((JSONObject)jsonObject.get(USER));

			object = new RemoveUserRequest(user);
		}

		return object;
	}
}
