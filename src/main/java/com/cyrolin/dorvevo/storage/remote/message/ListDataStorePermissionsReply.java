/*
 * Reply carrying a list of DataStorePermissions under "list_data_store_permissions_reply". The
 * list is kept as passed and is not null-checked, so getPermissions may return null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.admin.DataStorePermissions;

import java.util.List;

public class ListDataStorePermissionsReply extends Reply {

    public static final String OPERATION = "list_data_store_permissions_reply";
    
    private final List<DataStorePermissions> permissions;

    public ListDataStorePermissionsReply(List<DataStorePermissions> permissions) {
        super(OPERATION);
        this.permissions = permissions;
    }

    public List<DataStorePermissions> getPermissions() {
        return permissions;
    }
}
