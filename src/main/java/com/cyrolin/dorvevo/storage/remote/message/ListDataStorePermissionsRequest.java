/*
 * Message asking for every data store permission held by one User, who must be non-null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.admin.User;

public class ListDataStorePermissionsRequest extends SimpleMessage {

    public static final String OPERATION = "list_data_store_permissions_request";
    
    private final User user;

    public ListDataStorePermissionsRequest(User user) {
        // This literal equals OPERATION, so changing one without the other would make them differ.
        super("list_data_store_permissions_request");
        this.user = checkNotNull(user);
    }

    public User getUser() {
        return user;
    }
}
