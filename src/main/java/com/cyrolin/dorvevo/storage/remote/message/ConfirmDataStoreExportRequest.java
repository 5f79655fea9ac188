/*
 * Wraps one DataStoreExportRequest to confirm; it carries no session id or credentials.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.storage.remote.DataStoreExportRequest;

public class ConfirmDataStoreExportRequest extends SimpleMessage {

    public static final String OPERATION = "confirm_data_store_export_request";

    private final DataStoreExportRequest request;

    public ConfirmDataStoreExportRequest(DataStoreExportRequest request) {
        super(OPERATION);

        // checkNotNull throws on a null request, so getRequest never returns null.
        this.request = checkNotNull(request);
    }

    public DataStoreExportRequest getRequest() {
        return request;
    }
}
