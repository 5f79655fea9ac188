/*
 * Converts a check-in-data-store request between object and JSON. Writing adds only the shared
 * message properties. Reading takes the session id and the data store handle from helpers in
 * DataStoreHandleRequestConverter, which receives the handle converter through the constructor.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.CheckInDataStoreRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * A converter class responsible for constructing JSONObject messages from CheckInDataStoreRequest
 * instances and also for constructing CheckInDataStoreRequest instances from JSONObject messages.
 *
 */
public class CheckInDataStoreRequestConverter
        extends DataStoreHandleRequestConverter<CheckInDataStoreRequest> {

    public CheckInDataStoreRequestConverter(final JSONConverter<DataStoreHandle> dataStoreHandles) {
        // The handle converter is handed to the base class; this class keeps no reference of its
        // own.
        super(dataStoreHandles);
    }

    @Override
    public JSONObject buildJSONObject(CheckInDataStoreRequest object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }
        return json;
    }

    @Override
    public CheckInDataStoreRequest buildObject(JSONObject json) {
        CheckInDataStoreRequest request = null;
        if ( json != null ) {
            String op = getOperation(json);
            // Both the session id and the handle are read only after the operation name matches.
            if ( op != null && op.equals("check_in_data_store_request") ) {
                UUID sessionId = getSessionId(json);
                DataStoreHandle handle = getHandle(json);
                request = new CheckInDataStoreRequest(sessionId, handle);
            }
        }
        return request;
    }
}
