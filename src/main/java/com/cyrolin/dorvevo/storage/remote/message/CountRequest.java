/*
 * Asks, within a session, for a count of resources of one Resource subclass that match a
 * SearchPair.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.SearchPair;

import java.util.UUID;

public class CountRequest extends SimpleRequest {

    private final Class<? extends Resource> type;
    private final SearchPair pair;

    /**
     * The generic parameter makes the compiler accept only Resource subclasses; the class is then
     * stored under a wildcard type.
     */
    public <T extends Resource> CountRequest(UUID sessionId, Class<T> type, SearchPair pair) {
        super("count_request", sessionId, null);

        this.type = type;
        // Neither type nor pair is checked for null.
        this.pair = pair;
    }

    public Class<? extends Resource> getType() {
        return type;
    }

    public SearchPair getSearchPair() {
        return pair;
    }
}
