/*
 * Payload-free reply whose operation name is written inline rather than in an OPERATION constant.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CheckInDataStoreReply extends Reply {

    public CheckInDataStoreReply() {
        super("check_in_data_store_reply");
    }
}
