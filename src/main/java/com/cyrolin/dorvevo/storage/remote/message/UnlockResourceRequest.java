/*
 * Asks to unlock a resource within a session; it has no batch, so the batch id is null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class UnlockResourceRequest extends ResourceRequest {

	public UnlockResourceRequest(UUID sessionId, Resource resource) {

		super("unlock_resource_request", sessionId, null, resource);
	}
}
