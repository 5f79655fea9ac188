/*
 * An immutable request that carries a login and a major version number, labelled with this class's
 * operation name.
 */
package com.cyrolin.dorvevo.storage.remote.message;

/**
 * Asks for the data stores a user may open. It carries the login instead of a session id.
 */
public class DataStoreListRequest extends SimpleMessage {

    public static final String OPERATION = "data_store_list_request";

    private final String username;
    private final String password;
    private final int majorVersion;

    public DataStoreListRequest(String username, String password, int majorVersion) {
        super(OPERATION);

        this.username = username;
        this.password = password;
        // The fields are final and are set only here, so a request never changes after it is
        // built.
        this.majorVersion = majorVersion;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getMajorVersion() {
        return majorVersion;
    }
}
