/*
 * Converts an archive-job reply, a list of data store handles, to and from JSON. Each handle is
 * turned into a nested object by the injected handle converter and collected into a JSON array.
 * Reading walks the array by index and rebuilds the list in the same order.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.ArchiveJobReply;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A converter class for archive reply messages.
 *
 */
public class ArchiveJobReplyConverter extends MessageConverter<ArchiveJobReply> {

    private static final String HANDLES = "handles";

    /**
     * Handle converter used for every element in both directions; it is set once in the
     * constructor, which rejects null.
     */
    private JSONConverter<DataStoreHandle> dataStoreHandles;

    public ArchiveJobReplyConverter(final JSONConverter<DataStoreHandle> dataStoreHandles) {
        this.dataStoreHandles = Preconditions.checkNotNull(dataStoreHandles);
    }

    @Override
    public JSONObject buildJSONObject(final ArchiveJobReply request) {
        JSONObject json = null;
        if ( request != null ) {
            json = new JSONObject();
            setMessageProperties(json, request);

            JSONArray handles = new JSONArray();
            // An empty handle list still writes an empty array, which reads back as an empty list.
            for ( DataStoreHandle handle : request.getHandles() ) {
                handles.add(dataStoreHandles.buildJSONObject(handle));
            }
            json.put(HANDLES, handles);
        }
        return json;
    }

    @Override
    public ArchiveJobReply buildObject(final JSONObject json) {
        ArchiveJobReply reply = null;
        if ( json != null ) {
            String operation = getOperation(json);
            if ( operation != null && operation.equals("archive_job_reply") ) {
                // A missing handles field leaves array null, so size() throws
                // NullPointerException; each element must be a JSON object or the cast fails.
                final JSONArray array = (JSONArray) json.get(HANDLES);
                final List<DataStoreHandle> archived = new ArrayList<>();
                for ( int i = 0; i < array.size(); i++ ) {
                    archived.add(dataStoreHandles.buildObject((JSONObject) array.get(i)));
                }
                reply = new ArchiveJobReply(archived);
            }
        }
        return reply;
    }
}
