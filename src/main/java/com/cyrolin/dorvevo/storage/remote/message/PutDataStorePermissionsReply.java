/*
 * Empty acknowledgement under its OPERATION constant, carrying nothing beyond the operation
 * string.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class PutDataStorePermissionsReply extends Reply {

    public static final String OPERATION = "put_data_store_permissions_reply";
    
    public PutDataStorePermissionsReply() {
        super(OPERATION);
    }
}
