/*
 * Reply with no payload of its own; only its OPERATION name identifies it.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class ConfirmDataStoreExportReply extends Reply {

    public static final String OPERATION = "confirm_data_store_export_reply";

    public ConfirmDataStoreExportReply() {
        super(OPERATION);
    }
}
