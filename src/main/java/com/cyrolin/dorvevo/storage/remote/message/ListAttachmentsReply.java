/*
 * Reply listing attachments as strings under "list_attachments_reply". The list is kept exactly as
 * passed.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.List;

public class ListAttachmentsReply extends Reply {

    private final List<String> attachments;
    
    public ListAttachmentsReply(List<String> attachments) {
        super("list_attachments_reply");
        this.attachments = attachments;
    }

    public List<String> getAttachments() {
        return attachments;
    }
}
