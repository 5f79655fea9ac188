/*
 * Reply with no payload; only OPERATION identifies it.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class ExportDataStoreReply extends Reply {

    public static final String OPERATION = "export_data_store_reply";

    public ExportDataStoreReply() {
        super(OPERATION);
    }
}
