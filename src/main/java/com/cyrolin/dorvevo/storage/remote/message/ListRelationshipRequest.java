/*
 * Shared base for requests that list resources related to one handle, such as parents or children.
 * It holds the related resource type and passes null as the superclass's third argument.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public abstract class ListRelationshipRequest extends ResourceHandleRequest {

    private final Class<? extends Resource> type;

    protected ListRelationshipRequest(String operation, UUID sessionId, ResourceHandle handle, Class<? extends Resource> type) {
        super(operation, sessionId, null, handle);
        this.type = type;
    }

    public Class<? extends Resource> getType() {
        return type;
    }
}
