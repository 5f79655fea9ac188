/*
 * Empty reply to an update user request, tagged with OPERATION.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class UpdateUserReply extends Reply {

	public static final String OPERATION = "update_user_reply";

	public UpdateUserReply() {
		super(OPERATION);
	}
}
