/*
 * Empty acknowledgement tagged "lock_data_store_reply", carrying nothing beyond its operation.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class LockDataStoreReply extends Reply {

    public LockDataStoreReply() {
        super("lock_data_store_reply");
    }
}
