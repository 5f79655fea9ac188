/*
 * Empty acknowledgement tagged "put_attachments_reply", returned with no payload.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class PutAttachmentsReply extends Reply {

    public PutAttachmentsReply() {
        super("put_attachments_reply");
    }
}
