/*
 * Session request to list the attachments of the resource behind a handle. Unlike
 * GetAttachmentRequest, it stores the handle itself instead of passing it to
 * ResourceHandleRequest.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public class ListAttachmentsRequest extends SimpleRequest {
    
    private final ResourceHandle handle;

    public ListAttachmentsRequest(UUID sessionId, ResourceHandle handle) {
        super("list_attachments_request", sessionId, null);
        this.handle = handle;
    }

    public ResourceHandle getHandle() {
        return handle;
    }
}
