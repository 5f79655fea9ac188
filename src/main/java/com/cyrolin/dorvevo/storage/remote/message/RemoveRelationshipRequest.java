/*
 * Counterpart of PutRelationshipRequest that asks to unlink a child resource from a parent; both
 * resources and both ids are stored unchecked, and the operation name is public in OPERATION.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class RemoveRelationshipRequest extends SimpleRequest {

	public static final String OPERATION = "remove_relationship_request";

	private final Resource parent;
	private final Resource child;

	public RemoveRelationshipRequest(UUID sessionId, UUID batchId, Resource parent, Resource child) {

		super(OPERATION, sessionId, batchId);

		this.parent = parent;
		this.child = child;
	}

	public Resource getParent() {
		return parent;
	}

	public Resource getChild() {
		return child;
	}
}
