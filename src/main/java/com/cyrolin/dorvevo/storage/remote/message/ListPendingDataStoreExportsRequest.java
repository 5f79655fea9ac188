/*
 * Message with no parameters asking for pending data store exports, identified only by its
 * OPERATION.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class ListPendingDataStoreExportsRequest extends SimpleMessage {

    public static final String OPERATION = "list_pending_data_store_exports";
    
    public ListPendingDataStoreExportsRequest() {
        super(OPERATION);
    }
}
