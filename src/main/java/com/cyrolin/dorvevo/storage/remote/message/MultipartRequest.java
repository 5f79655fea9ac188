/*
 * Multipart message bound to a session, with an optional batch id. The session id must be
 * non-null, while batchId may be null and is returned as given.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.UUID;

public class MultipartRequest extends MultipartMessage implements Request {

    private final UUID sessionId;
    private final UUID batchId;
    
    public MultipartRequest(String operation, Iterable<MessageAttachment> attachments, UUID sessionId, UUID batchId) {
        super(operation, attachments);
        this.sessionId = checkNotNull(sessionId);
        this.batchId = batchId;
    }

    @Override
    public UUID getSessionId() {
        return sessionId;
    }
    
    @Override
    public UUID getBatchId() {
        return batchId;
    }
}
