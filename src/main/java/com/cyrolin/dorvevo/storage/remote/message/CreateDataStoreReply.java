/*
 * Reply returning the DataStoreHandle of a newly created data store; the handle may be null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

public class CreateDataStoreReply extends Reply {

    private final DataStoreHandle handle;

    public CreateDataStoreReply(DataStoreHandle handle) {
        super("create_data_store_reply");

        this.handle = handle;
    }

    public DataStoreHandle getHandle() {
        return handle;
    }
}
