/*
 * Reply carrying the PreviewRequest entries still pending, under "list_pending_previews_reply".
 * The list is stored as passed with no null check.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.remote.PreviewRequest;

import java.util.List;

public class ListPendingPreviewsReply extends Reply {

    private final List<PreviewRequest> requests;
    
    public ListPendingPreviewsReply(List<PreviewRequest> requests) {
        super("list_pending_previews_reply");
        this.requests = requests;
    }

    public List<PreviewRequest> getRequests() {
        return requests;
    }
}
