/*
 * Session request to fetch the resource behind a handle, together with the Resource subclass
 * expected back.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public class GetRequest extends ResourceHandleRequest {

    private final Class<? extends Resource> type;

    /**
     * The type parameter only ties type to Resource, and the field stores it as a wildcard class.
     */
    public <T extends Resource> GetRequest(UUID sessionId, Class<T> type, ResourceHandle handle) {
        super("get_request", sessionId, null, handle);
        this.type = type;
    }

    public Class<? extends Resource> getType() {
        return type;
    }
}
