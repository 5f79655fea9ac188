/*
 * Empty reply to a put relationship request, with no payload.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class PutRelationshipReply extends Reply {

	public PutRelationshipReply() {
		super("put_relationship_reply");
	}
}
