/*
 * Relationship request tagged "list_parents_request", asking within a session for the parents of
 * one type above a handle.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public class ListParentsRequest extends ListRelationshipRequest {

    public ListParentsRequest(UUID sessionId, ResourceHandle handle, Class<? extends Resource> type) {
        super("list_parents_request", sessionId, handle, type);
    }
}
