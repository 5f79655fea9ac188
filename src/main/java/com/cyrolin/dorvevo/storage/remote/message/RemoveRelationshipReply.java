/*
 * Empty reply to a remove relationship request, tagged with OPERATION.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class RemoveRelationshipReply extends Reply {

	public static final String OPERATION = "remove_relationship_reply";

	public RemoveRelationshipReply() {
		super(OPERATION);
	}
}
