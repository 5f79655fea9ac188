/*
 * Session-scoped request that adds one DataStoreHandle; the check-in, check-out and
 * application-version requests build on it.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

public class DataStoreHandleRequest extends SimpleRequest {

    private final DataStoreHandle handle;

    /**
     * Protected, so instances come from subclasses or this package; the handle is not
     * null-checked.
     */
    protected DataStoreHandleRequest(String operation, UUID sessionId, DataStoreHandle handle) {
        super(operation, sessionId, null);
        this.handle = handle;
    }

    public DataStoreHandle getHandle() {
        return handle;
    }
}
