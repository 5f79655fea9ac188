/*
 * Reply returning one notification address string.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CreatePreviewReply extends Reply {

    /**
     * Not final, but with no setter it still keeps its constructor value; it may be null.
     */
    private String notificationAddress;

    public CreatePreviewReply(String notificationAddress) {
        super("create_preview_reply");
        this.notificationAddress = notificationAddress;
    }

    public String getNotificationAddress() {
        return notificationAddress;
    }
}
