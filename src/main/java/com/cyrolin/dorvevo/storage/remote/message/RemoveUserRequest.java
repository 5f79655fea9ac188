/*
 * Names a user to remove; the user is required, and no session or batch id is sent.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;

public class RemoveUserRequest extends SimpleMessage {

	public static final String OPERATION = "remove_user_request";
	
	private final User user;

	public RemoveUserRequest(User user) {

		super(OPERATION);

		this.user = Preconditions.checkNotNull(user);
	}

	public User getUser() {
		return user;
	}
}
