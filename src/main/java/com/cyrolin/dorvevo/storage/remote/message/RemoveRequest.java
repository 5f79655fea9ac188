/*
 * Request to remove a resource within a session and batch; the resource must be non-null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class RemoveRequest extends ResourceRequest {

	public RemoveRequest(UUID sessionId, UUID batchId, Resource resource) {

		super("remove_request", sessionId, batchId, resource);
	}
}
