/*
 * Message asking for the permissions that one User holds on the data store named by a handle. Both
 * values are required, so the getters never return null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

public class GetDataStorePermissionsRequest extends SimpleMessage {

    public static final String OPERATION = "get_data_store_permissions_request";
    
    private final DataStoreHandle handle;
    private final User user;

    public GetDataStorePermissionsRequest(DataStoreHandle handle, User user) {
        super(OPERATION);
        // The handle is checked before the user, so when both are null the NullPointerException
        // comes from the handle.
        this.handle = checkNotNull(handle);
        this.user = checkNotNull(user);
    }

    public DataStoreHandle getHandle() {
        return handle;
    }

    public User getUser() {
        return user;
    }
}
