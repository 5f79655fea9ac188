/*
 * Base for requests that target a resource through a handle rather than a full resource object;
 * the handle is stored unchecked.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public abstract class ResourceHandleRequest extends SimpleRequest {

	private final ResourceHandle handle;

	protected ResourceHandleRequest(String operation, UUID sessionId, UUID batchId, ResourceHandle handle) {

		super(operation, sessionId, batchId);

		this.handle = handle;
	}

	public final ResourceHandle getHandle() {
		return handle;
	}
}
