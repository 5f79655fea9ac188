/*
 * Asks, within a session, about the data store named by the handle; DataStoreHandleRequest holds
 * the handle.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

public class DataStoreApplicationVersionRequest extends DataStoreHandleRequest {

    public static final String OPERATION = "data_store_application_version_request";

    public DataStoreApplicationVersionRequest(UUID sessionId, DataStoreHandle handle) {
        super(OPERATION, sessionId, handle);
    }
}
