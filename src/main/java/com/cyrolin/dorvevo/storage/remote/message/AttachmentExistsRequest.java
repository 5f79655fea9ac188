/*
 * Asks, within a session, about an attachment identified by a ResourceHandle and a string
 * identifier.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.UUID;

/** A message from the Client to the Server asking about a particular attachment.
 *
 */
public class AttachmentExistsRequest extends SimpleRequest {

    public static final String OPERATION = "attachment_exists_request";

    private final ResourceHandle handle;
    private final String identifier;

    public AttachmentExistsRequest(UUID sessionId, 
                                        ResourceHandle handle, 
                                        String identifier) {
        super(OPERATION, sessionId, null);

        // Only handle and identifier are checked here; any checking of sessionId rests with
        // SimpleRequest.
        if(handle == null) throw new NullPointerException("The handle argument can not be null.");
        this.handle = handle;

        if(identifier == null) throw new NullPointerException("The identifier argument can not be null.");
        this.identifier = identifier;
    }

    public ResourceHandle getHandle() {
        return handle;
    }

    public String getIdentifier() {
        return identifier;
    }
}
