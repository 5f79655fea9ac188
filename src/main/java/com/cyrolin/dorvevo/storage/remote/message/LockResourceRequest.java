/*
 * Session request to lock one Resource, passing null as the superclass's third argument.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class LockResourceRequest extends ResourceRequest {

    public LockResourceRequest(UUID sessionId, Resource resource) {
        super("lock_resource_request", sessionId, null, resource);
    }
}
