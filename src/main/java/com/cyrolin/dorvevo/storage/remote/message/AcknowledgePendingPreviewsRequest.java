/*
 * Request that sends the user's name and password with a list of PreviewRequest items. It extends
 * SimpleMessage and takes no session id, so the credentials travel in the message itself.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.remote.PreviewRequest;

import java.util.List;

public class AcknowledgePendingPreviewsRequest extends SimpleMessage {

    public static final String OPERATION = "acknowledge_pending_previews_request";

    private final String username;
    private final String password;
    private final List<PreviewRequest> requests;

    public AcknowledgePendingPreviewsRequest(String username,
                                                    String password,
                                                    List<PreviewRequest> requests) {
        super(OPERATION);

        // The checks run in argument order, so with several nulls the message names the first one,
        // username before password before requests.
        if(username == null) throw new NullPointerException("The username argument can not be null.");
        this.username = username;

        if(password == null) throw new NullPointerException("The password argument can not be null.");
        this.password = password;

        if(requests == null) throw new NullPointerException("The requests argument can not be null.");
        // The list is kept as given, not copied, so later changes to the caller's list show
        // through getRequests; an empty list is accepted.
        this.requests = requests;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public List<PreviewRequest> getRequests() {
        return requests;
    }
}
