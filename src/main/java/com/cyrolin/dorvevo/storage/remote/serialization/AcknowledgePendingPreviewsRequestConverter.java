/*
 * Serializes a request that acknowledges a batch of pending previews: the credentials plus a list
 * of preview requests. Each preview request is written as a nested JSON object with its UUID as
 * text, its job id, its enums by constant name and its data store handle delegated to the injected
 * handle converter. buildObject reverses each step and rebuilds the list in array order. The same
 * handle converter instance is used in both directions, so the handle shape that is written is the
 * one read back.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.PreviewRequest;
import com.cyrolin.dorvevo.storage.remote.PreviewType;
import com.cyrolin.dorvevo.storage.remote.message.AcknowledgePendingPreviewsRequest;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;
import com.cyrolin.dorvevo.workflow.Route;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AcknowledgePendingPreviewsRequestConverter
        extends MessageConverter<AcknowledgePendingPreviewsRequest> {

    private static final String ID = "id";
    private static final String JOB_ID = "job_id";
    private static final String TYPE = "type";
    private static final String HANDLE = "handle";
    private static final String REQUESTS = "requests";
    private static final String ROUTE = "route";
    private static final String OUTPUT_COLOR_FORMAT = "output_color_format";
    /**
     * Nested converter for each preview request's handle; it is required, so the constructor
     * rejects null.
     */
    private final JSONConverter<DataStoreHandle> dataStoreHandles;

    public AcknowledgePendingPreviewsRequestConverter(
            final JSONConverter<DataStoreHandle> dataStoreHandles) {

        if ( dataStoreHandles == null ) {
            throw new NullPointerException("The dataStoreHandles argument can not be null.");
        }
        this.dataStoreHandles = dataStoreHandles;
    }

    @Override
    public JSONObject buildJSONObject(AcknowledgePendingPreviewsRequest object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put("user", object.getUsername());
            json.put("password", object.getPassword());

            JSONArray requests = new JSONArray();
            // Each element becomes one JSON object; a null id, type, route or output color format
            // would throw NullPointerException here, since toString or name() is called on it.
            for ( PreviewRequest request : object.getRequests() ) {
                JSONObject obj = new JSONObject();
                obj.put(ID, request.getId().toString());
                obj.put(JOB_ID, request.getJobId());
                // Enums are stored by name() so buildObject can restore them with valueOf;
                // renaming a constant breaks reading JSON written with the old name.
                obj.put(TYPE, request.getType().name());
                obj.put(HANDLE, dataStoreHandles.buildJSONObject(request.getHandle()));
                obj.put(ROUTE, request.getRoute().name());
                obj.put(OUTPUT_COLOR_FORMAT, request.getOutputColorFormat().name());
                requests.add(obj);
            }
            json.put(REQUESTS, requests);
        }
        return json;
    }

    @Override
    public AcknowledgePendingPreviewsRequest buildObject(JSONObject json) {
        AcknowledgePendingPreviewsRequest reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            if ( op != null && op.equals("acknowledge_pending_previews_request") ) {
                String username = (String) json.get("user");
                String password = (String) json.get("password");
                // If the requests field is absent, array is null and the loop below throws
                // NullPointerException.
                JSONArray array = (JSONArray) json.get(REQUESTS);

                List<PreviewRequest> requests = new LinkedList<>();
                for ( Object element : array ) {
                    JSONObject obj = (JSONObject) element;
                    UUID id = UUID.fromString((String) obj.get(ID));
                    // json-simple parses whole numbers as Long, hence the Number cast; intValue
                    // keeps only the low 32 bits, so 4294967297 becomes 1.
                    int jobId = ((Number) obj.get(JOB_ID)).intValue();
                    // valueOf throws IllegalArgumentException for a name with no matching
                    // constant.
                    PreviewType type = PreviewType.valueOf((String) obj.get(TYPE));
                    DataStoreHandle handle =
                            dataStoreHandles.buildObject((JSONObject) obj.get(HANDLE));
                    Route route = Route.valueOf((String) obj.get(ROUTE));
                    OutputColorFormat outputColorFormat =
                            OutputColorFormat.valueOf((String) obj.get(OUTPUT_COLOR_FORMAT));

                    // The constructor takes route and output color format before the handle, which
                    // differs from the order the fields are written in.
                    requests.add(new PreviewRequest(id, jobId, type, route, outputColorFormat,
                            handle));
                }
                reply = new AcknowledgePendingPreviewsRequest(username, password, requests);
            }
        }
        return reply;
    }
}
