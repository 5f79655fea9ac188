/*
 * Carries the user to update; the user is required, and no session or batch id is sent.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;

public class UpdateUserRequest extends SimpleMessage {

	public static final String OPERATION = "update_user_request";
	
	private final User user;

	public UpdateUserRequest(User user) {

		super(OPERATION);

		this.user = Preconditions.checkNotNull(user);
	}

	public User getUser() {
		return user;
	}
}
