/*
 * Request to update a stored resource within a session and batch; the resource must be non-null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class UpdateRequest extends ResourceRequest {

	public UpdateRequest(UUID sessionId, UUID batchId, Resource resource) {

		super("update_request", sessionId, batchId, resource);
	}
}
