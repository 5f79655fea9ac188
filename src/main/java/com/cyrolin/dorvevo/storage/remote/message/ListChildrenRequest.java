/*
 * Relationship request tagged "list_children_request", asking within a session for the children of
 * one type under a parent handle.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public class ListChildrenRequest extends ListRelationshipRequest {

    public ListChildrenRequest(UUID sessionId, ResourceHandle parentHandle, Class<? extends Resource> childType) {
        super("list_children_request", sessionId, parentHandle, childType);
    }
}
