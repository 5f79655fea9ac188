/*
 * Session-scoped request that sends a long sequence number, stored unchecked.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public class DataStoreEventsRequest extends SimpleRequest {

    private final long nextSequenceNumber;

    public DataStoreEventsRequest(UUID sessionId, long nextSequenceNumber) {
        super("data_store_events_request", sessionId, null);
        this.nextSequenceNumber = nextSequenceNumber;
    }

    public long getNextSequenceNumber() {
        return nextSequenceNumber;
    }
}
