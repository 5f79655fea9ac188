/*
 * Reply carrying one User found by a lookup, tagged with the "find_user_reply" operation.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.admin.User;

public class FindUserReply extends Reply {

    public static final String OPERATION = "find_user_reply";
    
    private final User user;

    public FindUserReply(User user) {
        super(OPERATION);
        // checkNotNull throws NullPointerException on a null user, so getUser never returns null.
        this.user = checkNotNull(user);
    }

    public User getUser() {
        return user;
    }
}
