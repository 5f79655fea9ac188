package com.cyrolin.dorvevo.storage.remote.message;

/** A message from the Server to a Client indicating whether or not a particular attachment
 * exists on the server.
 * 
 */
public class AttachmentExistsReply extends Reply {

    public static final String OPERATION = "attachment_exists_reply";

    private final boolean attachmentExists;

    /**
     * True when the server reports the attachment as present, false otherwise.
     */
    public AttachmentExistsReply(boolean attachmentExists) {
        super(OPERATION);

        this.attachmentExists = attachmentExists;
    }

    public boolean getAttachmentExists() {
        return attachmentExists;
    }
}
