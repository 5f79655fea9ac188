package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.admin.User;

/**
 * Reply returning the User that was created.
 */
public class CreateUserReply extends Reply {

    public static final String OPERATION = "create_user_reply";

    private final User adviser;

    public CreateUserReply(User adviser) {
        super(OPERATION);

        // Stored in a field named adviser but returned by getUser; checkNotNull rejects null.
        this.adviser = checkNotNull(adviser);
    }

    public User getUser() {
        return adviser;
    }
}
