/*
 * Session request to list the resources of one Resource subclass, filtered by a SearchPair. Its
 * operation string is "list_message".
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.SearchPair;

import java.util.UUID;

public class ListRequest extends SimpleRequest {

    private final Class<? extends Resource> type;
    private final SearchPair pair;

    /**
     * The type parameter only bounds type to Resource. Neither type nor pair is null-checked, and
     * the superclass's third argument is null.
     */
    public <T extends Resource> ListRequest(UUID sessionId, Class<T> type, SearchPair pair) {
        super("list_message", sessionId, null);
        this.type = type;
        this.pair = pair;
    }

    public Class<? extends Resource> getType() {
        return type;
    }

    public SearchPair getSearchPair() {
        return pair;
    }
}
