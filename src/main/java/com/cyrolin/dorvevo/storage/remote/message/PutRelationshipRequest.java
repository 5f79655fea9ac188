/*
 * Asks to link a parent resource to a child within a session and batch; both resources are stored
 * unchecked.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class PutRelationshipRequest extends SimpleRequest {

	private final Resource parent;
	private final Resource child;

	public PutRelationshipRequest(UUID sessionId, UUID batchId, Resource parent, Resource child) {

		// Session and batch ids go to SimpleRequest, which also leaves them unchecked.
		super("put_relationship_request", sessionId, batchId);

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
