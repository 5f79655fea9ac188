/*
 * Empty reply to an update request, tagged "update_reply".
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class UpdateReply extends Reply {

	public UpdateReply() {
		super("update_reply");
	}
}
