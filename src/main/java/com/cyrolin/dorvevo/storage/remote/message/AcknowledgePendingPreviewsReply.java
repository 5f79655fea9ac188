/*
 * Reply with no payload of its own; only its OPERATION name identifies it.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class AcknowledgePendingPreviewsReply extends Reply {

    public static final String OPERATION = "acknowledge_pending_previews_reply";

    public AcknowledgePendingPreviewsReply() {
        super(OPERATION);
    }
}
