/*
 * Session request to lock the data store named by a handle, sent as "lock_data_store_request".
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

public class LockDataStoreRequest extends DataStoreHandleRequest {

    public LockDataStoreRequest(UUID sessionId, DataStoreHandle handle) {
        super("lock_data_store_request", sessionId, handle);
    }
}
