/*
 * Message carrying a DataStorePermissions value to be stored. The permissions are required:
 * checkNotNull throws NullPointerException on null, so getPermissions never returns null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.admin.DataStorePermissions;

public class PutDataStorePermissionsRequest extends SimpleMessage {

    public static final String OPERATION = "put_data_store_permissions_request";
    
    private final DataStorePermissions permissions;
    
    public PutDataStorePermissionsRequest(DataStorePermissions permissions) {
        super(OPERATION);
        this.permissions = checkNotNull(permissions);
    }

    public DataStorePermissions getPermissions() {
        return permissions;
    }
}
