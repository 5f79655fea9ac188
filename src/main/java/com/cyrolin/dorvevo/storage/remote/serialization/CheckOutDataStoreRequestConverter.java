/*
 * Converts a check-out-data-store request between object and JSON, mirroring the check-in request.
 * Writing adds only the shared message properties, and reading pulls the session id and the data
 * store handle through the DataStoreHandleRequestConverter helpers.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutDataStoreRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * A converter responsible for building JSONObject messages from CheckOutDataStoreRequest instances
 * as well as constructing CheckOutDataStoreRequest instances from JSONObject messages.
 *
 */
public class CheckOutDataStoreRequestConverter
        extends DataStoreHandleRequestConverter<CheckOutDataStoreRequest> {

    public CheckOutDataStoreRequestConverter(final JSONConverter<DataStoreHandle> dataStoreHandles) {
        // The handle converter goes to the base class; no copy is kept here.
        super(dataStoreHandles);
    }

    @Override
    public JSONObject buildJSONObject(CheckOutDataStoreRequest object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }
        return json;
    }

    @Override
    public CheckOutDataStoreRequest buildObject(JSONObject json) {
        CheckOutDataStoreRequest request = null;
        if ( json != null ) {
            String op = getOperation(json);
            // Only this exact operation name yields a request; a null JSON object or any other
            // name returns null.
            if ( op != null && op.equals("check_out_data_store_request") ) {
                // The session id and the handle come from base-class helpers rather than from keys
                // declared here.
                UUID sessionId = getSessionId(json);
                DataStoreHandle handle = getHandle(json);
                request = new CheckOutDataStoreRequest(sessionId, handle);
            }
        }
        return request;
    }
}
