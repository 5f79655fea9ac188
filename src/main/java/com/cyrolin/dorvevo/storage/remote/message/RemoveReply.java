/*
 * Empty reply to a remove request, tagged "remove_reply".
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class RemoveReply extends Reply {

	public RemoveReply() {
		super("remove_reply");
	}
}
