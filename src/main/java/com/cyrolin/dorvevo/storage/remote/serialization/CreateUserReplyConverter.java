/*
 * Converts a create-user reply, which wraps a single User, to JSON and back. The injected
 * converter handles the user's own fields under the "user" key. buildObject returns null for null
 * input or when the operation is not "create_user_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserReply;

import org.json.simple.JSONObject;

/**
 * Converts {@link CreateUserReply} to and from JSON.
 */
public class CreateUserReplyConverter extends MessageConverter<CreateUserReply> {
	private static final String USER = "user";
	
	private final JSONConverter<User> users;
	
	/**
	 * Creates a <tt>CreateUserReplyConverter</tt>.
	 * 
	 * @param users converts {@link User}s to and from JSON.
	 */
	public CreateUserReplyConverter(
			JSONConverter<User> users) {
		// A missing user converter fails here with NullPointerException rather than at the first
		// conversion.
		this.users = Preconditions.checkNotNull(users);
	}
	
	@Override
	public JSONObject buildJSONObject(CreateUserReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(USER, users.buildJSONObject(object.getUser()));
		}
		return json;
	}
	
	@Override
	public CreateUserReply buildObject(JSONObject json) {
		CreateUserReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			// Calling equals on the literal handles a null operation without a separate check.
			if ("create_user_reply".equals(op)) {
				User adviser = users.buildObject((JSONObject)json.get(USER));
				reply = new CreateUserReply(adviser);
			}
		}
		return reply;
	}
}
