/*
 * Request to store a resource within a session and batch; a null resource fails in
 * ResourceRequest's constructor.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class PutRequest extends ResourceRequest {

	public PutRequest(UUID sessionId, UUID batchId, Resource resource) {

		super("put_request", sessionId, batchId, resource);
	}
}
