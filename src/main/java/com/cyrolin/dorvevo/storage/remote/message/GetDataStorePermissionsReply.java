/*
 * Reply holding the DataStorePermissions returned by a permissions lookup, under its OPERATION
 * constant. No null check is made, so getPermissions can return null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.admin.DataStorePermissions;

public class GetDataStorePermissionsReply extends Reply {

    public static final String OPERATION = "get_data_store_permissions_reply";
    
    private final DataStorePermissions permissions;

    public GetDataStorePermissionsReply(DataStorePermissions permissions) {
        super(OPERATION);
        this.permissions = permissions;
    }

    public DataStorePermissions getPermissions() {
        return permissions;
    }
}
