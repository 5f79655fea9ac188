/*
 * Reply carrying a list of ResourcePermissions under "list_resource_permissions_reply". The list
 * is kept as passed and is not null-checked, so getPermissions may return null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.admin.ResourcePermissions;

import java.util.List;

public class ListResourcePermissionsReply extends Reply {

    public static final String OPERATION = "list_resource_permissions_reply";
    
    private final List<ResourcePermissions> permissions;

    public ListResourcePermissionsReply(List<ResourcePermissions> permissions) {
        super(OPERATION);
        this.permissions = permissions;
    }

    public List<ResourcePermissions> getPermissions() {
        return permissions;
    }
}
