/*
 * Reply carrying the export requests that are still pending, as an Iterable that must be non-null.
 * The Iterable is stored as passed, so whether it can be walked more than once depends on what the
 * caller supplied.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.storage.remote.DataStoreExportRequest;

public class ListPendingDataStoreExportsReply extends Reply {

    public static final String OPERATION = "list_pending_data_store_exports_reply";
    
    private final Iterable<DataStoreExportRequest> pending;
    
    public ListPendingDataStoreExportsReply(Iterable<DataStoreExportRequest> pending) {
        super(OPERATION);
        this.pending = checkNotNull(pending);
    }

    public Iterable<DataStoreExportRequest> getPendingDataStoreExports() {
        return pending;
    }
}
