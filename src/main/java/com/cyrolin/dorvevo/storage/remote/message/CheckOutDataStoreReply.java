/*
 * Payload-free reply whose operation name is written inline rather than in an OPERATION constant.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CheckOutDataStoreReply extends Reply {

    public CheckOutDataStoreReply() {
        super("check_out_data_store_reply");
    }
}
