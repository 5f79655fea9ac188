/*
 * Empty reply to a remove user request, tagged with OPERATION.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class RemoveUserReply extends Reply {

	public static final String OPERATION = "remove_user_reply";

	public RemoveUserReply() {
		super(OPERATION);
	}
}
