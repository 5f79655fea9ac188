/*
 * Check-out request for a data store handle within a session; the handle is held by
 * DataStoreHandleRequest.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

public class CheckOutDataStoreRequest extends DataStoreHandleRequest {

    public CheckOutDataStoreRequest(UUID sessionId, DataStoreHandle handle) {
        super("check_out_data_store_request", sessionId, handle);
    }
}
