/*
 * Empty reply to an unlock resource request.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class UnlockResourceReply extends Reply {

	public UnlockResourceReply() {
		super("unlock_resource_reply");
	}
}
