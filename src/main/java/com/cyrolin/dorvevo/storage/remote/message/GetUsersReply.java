/*
 * Reply carrying a list of User values under this class's OPERATION constant. The list is stored
 * as passed, with no copy and no null check.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.admin.User;

import java.util.List;

public class GetUsersReply extends Reply {

    public static final String OPERATION = "get_user_request";
    
    private final List<User> users;
    
    public GetUsersReply(List<User> users) {
        super(OPERATION);
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }
}
