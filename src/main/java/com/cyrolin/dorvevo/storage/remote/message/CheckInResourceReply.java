/*
 * Payload-free reply whose operation name is written inline rather than in an OPERATION constant.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CheckInResourceReply extends Reply {

    public CheckInResourceReply() {
        super("check_in_resource_reply");
    }
}
