/*
 * Converts a find-user reply to and from JSON, nesting the user as an object encoded by the User
 * converter given at construction, which must not be null. A null input or an operation other than
 * "find_user_reply" gives null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.FindUserReply;

import org.json.simple.JSONObject;

public class FindUserReplyConverter extends MessageConverter<FindUserReply> {

	private static final String USER = "user";
	
	final JSONConverter<User> users;

	public FindUserReplyConverter(final JSONConverter<User> users) {

		super();

		this.users = Preconditions.checkNotNull(users);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(final FindUserReply object) {

		JSONObject json = null;

		if (object != null) {

			json = new JSONObject();
			setMessageProperties(json, object);

			json.put(USER, users.buildJSONObject(object.getUser()));
		}

		return json;
	}

	@Override
	public FindUserReply buildObject(final JSONObject json) {

		FindUserReply reply = null;

		if (json != null && "find_user_reply".equals(getOperation(json))) {

			// The nested user object is cast and handed to the user converter, and a missing
			// property passes null to it.
			final User user = users.buildObject((JSONObject) json.get(USER));
			
			reply = new FindUserReply(user);
		}

		return reply;
	}
}
