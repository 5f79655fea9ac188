/*
 * Serializes a request for data store events as the inherited request properties plus a next
 * sequence number. It rebuilds the request from JSON only when the operation is
 * "data_store_events_request"; other names or a null input give null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.DataStoreEventsRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class DataStoreEventsRequestConverter extends RequestConverter<DataStoreEventsRequest> {

    public final static String NEXT_SEQUENCE_NUMBER_PROPERTY = "next_sequence_number";

    @Override
    public JSONObject buildJSONObject(final DataStoreEventsRequest object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            json.put(NEXT_SEQUENCE_NUMBER_PROPERTY, object.getNextSequenceNumber());
        }

        return (json);
    }

    @Override
    public DataStoreEventsRequest buildObject(JSONObject json) {

        DataStoreEventsRequest request = null;

        if (json != null) {

            final String op = getOperation(json);

            if ((op != null) && (op.equals("data_store_events_request"))) {

                final UUID sessionId = getSessionId(json);
                // Reading through Number works whether the value was stored as an Integer, a Long,
                // or parsed by json-simple (which yields Long). A missing property throws
                // NullPointerException.
                final long nextSequenceNumber = ((Number)json.get(NEXT_SEQUENCE_NUMBER_PROPERTY)).longValue();

                request = new DataStoreEventsRequest(sessionId, nextSequenceNumber);
            }
        }


        return (request);
    }
}
