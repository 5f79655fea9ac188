/*
 * Base for request converters whose messages carry a data store handle. Subclasses call
 * setMessageProperties to write the inherited properties plus the encoded handle, and getHandle to
 * decode it, both through the JSONConverter given at construction.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreHandleRequest;
import com.cyrolin.dorvevo.storage.remote.message.Message;

import org.json.simple.JSONObject;

public abstract class DataStoreHandleRequestConverter<T extends DataStoreHandleRequest> extends RequestConverter<T> {

    public final static String DATA_STORE_HANDLE_PROPERTY = "data_store_handle";
    
    private final JSONConverter<DataStoreHandle> dataStoreHandles;
    
    public DataStoreHandleRequestConverter(JSONConverter<DataStoreHandle> dataStoreHandles) {
        
        super();
        
        this.dataStoreHandles = dataStoreHandles;
    }

    @Override
    public void setMessageProperties(final JSONObject json, final Message message) {

        super.setMessageProperties(json, message);

        // The cast requires every message passed here to be a DataStoreHandleRequest. The handle
        // is stored as the nested JSON object that the handle converter builds.
        json.put(DATA_STORE_HANDLE_PROPERTY, dataStoreHandles.buildJSONObject(
                ((DataStoreHandleRequest) message).getHandle()
            )
        );
    }

    @SuppressWarnings("unchecked")
    protected DataStoreHandle getHandle(final JSONObject json) {

        return (dataStoreHandles.buildObject((JSONObject)json.get(DATA_STORE_HANDLE_PROPERTY)));
    }
}
