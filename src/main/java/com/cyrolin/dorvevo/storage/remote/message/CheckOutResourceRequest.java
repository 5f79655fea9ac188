/*
 * Check-out request for one resource, tagged with a session id and a batch id; ResourceRequest
 * holds all three.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class CheckOutResourceRequest extends ResourceRequest {

    public CheckOutResourceRequest(UUID sessionId, UUID batchId, Resource resource) {
        super("check_out_resource_request", sessionId, batchId, resource);
    }
}
