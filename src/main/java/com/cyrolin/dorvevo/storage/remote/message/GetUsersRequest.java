/*
 * Message asking for the users of the data store named by a handle, sending a username and
 * password with it. All three values are required, and checkNotNull throws NullPointerException in
 * field order, username first.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

public class GetUsersRequest extends SimpleMessage {

    public static final String OPERATION = "get_users_request";
    
    private final String username;
    private final String password;
    private final DataStoreHandle handle;
    
    public GetUsersRequest(String username, String password, DataStoreHandle handle) {
        super(OPERATION);
        this.username = checkNotNull(username);
        this.password = checkNotNull(password);
        this.handle = checkNotNull(handle);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public DataStoreHandle getHandle() {
        return handle;
    }
}
