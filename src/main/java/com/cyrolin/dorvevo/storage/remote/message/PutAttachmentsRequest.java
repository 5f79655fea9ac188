/*
 * Multipart request that stores one or more attachments on a Resource within a session and an
 * optional batch. The session id is null-checked, but the resource is not.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.UUID;

public class PutAttachmentsRequest extends MultipartRequest {
    
    public static final String OPERATION = "put_attachments_request";
    
    private final Resource resource;
    
    public PutAttachmentsRequest(UUID sessionId, UUID batchId, Resource resource, Iterable<MessageAttachment> attachments) {
        super(OPERATION, attachments, sessionId, batchId);
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }
}
