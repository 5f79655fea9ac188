/*
 * Reply carrying an open stream of one attachment's content under "get_attachment_reply". The
 * stream is stored as given, including null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.io.InputStream;

public class GetAttachmentReply extends Reply {

    private final InputStream attachmentInput;
    
    public GetAttachmentReply(InputStream attachmentInput) {
        super("get_attachment_reply");
        this.attachmentInput = attachmentInput;
    }

    public InputStream getAttachmentInput() {
        return attachmentInput;
    }
}
