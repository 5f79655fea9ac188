/*
 * Base for requests that act on one whole resource within a session and batch.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public abstract class ResourceRequest extends SimpleRequest {

	private final Class<?> type;

	private final Resource resource;

	protected ResourceRequest(String operation, UUID sessionId, UUID batchId, Resource resource) {

		super(operation, sessionId, batchId);

		this.resource = resource;

		// The class is taken at construction, so a null resource throws NullPointerException here
		// and getType never returns null.
		this.type = resource.getClass();
	}

	public Resource getResource() {

		return resource;
	}

	public Class<?> getType() {

		return type;
	}
}
