/*
 * Payload-free reply whose operation name is written inline rather than in an OPERATION constant.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CheckOutResourceReply extends Reply {

    public CheckOutResourceReply() {
        super("check_out_resource_reply");
    }
}
