/*
 * Message asking for pending previews on a workflow Route, sending a username and password with
 * it. Unlike GetUsersRequest, none of the three values is null-checked, so any getter may return
 * null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.workflow.Route;

public class ListPendingPreviewsRequest extends SimpleMessage {

    private final String username;
    private final String password;
    private final Route route;
    
    public ListPendingPreviewsRequest(String username, String password, Route route) {
        super("list_pending_previews_request");
        this.username = username;
        this.password = password;
        this.route = route;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Route getRoute() {
        return route;
    }
}
