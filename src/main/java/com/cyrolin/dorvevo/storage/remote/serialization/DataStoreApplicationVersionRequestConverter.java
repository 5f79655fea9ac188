/*
 * Turns an application-version request for one data store into JSON and back. The message carries
 * only the properties written by the inherited setMessageProperties, including the data store
 * handle, so building JSON adds nothing of its own.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreApplicationVersionRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class DataStoreApplicationVersionRequestConverter extends DataStoreHandleRequestConverter<DataStoreApplicationVersionRequest> {


    public DataStoreApplicationVersionRequestConverter(JSONConverter<DataStoreHandle> dataStoreHandles) {
        super(dataStoreHandles);
    }

    @Override
    public JSONObject buildJSONObject(DataStoreApplicationVersionRequest object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);
        }

        return (json);
    }

    @Override
    public DataStoreApplicationVersionRequest buildObject(JSONObject json) {

        DataStoreApplicationVersionRequest request = null;

        if (json != null) {

            final String op = getOperation(json);

            // Any other or missing operation name yields null rather than an exception, and so
            // does a null input.
            if ((op != null) && ("data_store_application_version_request".equals(op))) {

                final UUID sessionId = getSessionId(json);
                final DataStoreHandle handle = getHandle(json);

                // The session id and handle come from the inherited readers, and the handle is
                // decoded by the handle converter passed to the constructor.
                request = new DataStoreApplicationVersionRequest(sessionId, handle);
            }
        }

        return (request);
    }
}
