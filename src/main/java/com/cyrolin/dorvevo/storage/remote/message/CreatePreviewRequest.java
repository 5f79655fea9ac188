/*
 * Session-scoped request whose only flag asks for the cover alone when true.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public class CreatePreviewRequest extends SimpleRequest {

    private final boolean coverOnly;

    public CreatePreviewRequest(UUID sessionId, boolean coverOnly) {
        super("create_preview_request", sessionId, null);
        this.coverOnly = coverOnly;
    }

    public boolean getCoverOnly() {
        return coverOnly;
    }
}
