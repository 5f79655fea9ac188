/*
 * An immutable request that carries a user name and password, labelled with this class's operation
 * name.
 */
package com.cyrolin.dorvevo.storage.remote.message;

/**
 * Looks up one user by login. No session id is sent.
 */
public class FindUserRequest extends SimpleMessage {

    public static final String OPERATION = "find_user_request";

    private final String username;
    private final String password;

    public FindUserRequest(String username, String password) {
        // The name passed to the constructor tells this request apart from other messages.
        super(OPERATION);

        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
