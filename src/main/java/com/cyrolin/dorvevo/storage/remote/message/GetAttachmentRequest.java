/*
 * Session request for one attachment of the resource behind a handle, named by an identifier
 * string. The superclass's third argument is passed as null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

public class GetAttachmentRequest extends ResourceHandleRequest {

    private final String identifier;
    
    public GetAttachmentRequest(UUID sessionId, ResourceHandle handle, String identifier) {
        super("get_attachment_request", sessionId, null, handle);
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
