/*
 * Converts a check-in-resource request to and from JSON. Reading uses ResourceRequestConverter
 * helpers for the session id, the batch id and the resource, the last of which is built with the
 * ResourceConverter passed to the constructor. Writing adds only the shared message properties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.CheckInResourceRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * A converter class for messages of type CheckInResourceRequest.
 *
 */
public class CheckInResourceRequestConverter extends ResourceRequestConverter<CheckInResourceRequest> {

    /**
     * The constructor is protected, so it can be reached only from this package or from
     * subclasses.
     */
    protected CheckInResourceRequestConverter(final ResourceConverter converter) {
        super(converter);
    }

    @Override
    public JSONObject buildJSONObject(CheckInResourceRequest object) {

        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
        }

        return json;
    }

    @Override
    public CheckInResourceRequest buildObject(JSONObject json) {

        CheckInResourceRequest request = null;
        if ( json != null ) {

            String op = getOperation(json);
            if ( op != null && op.equals("check_in_resource_request") ) {

                UUID sessionId = getSessionId(json);
                UUID batchId = getBatchId(json);
                // The resource is decoded after the session and batch ids, and all three go into
                // the request in that order.
                Resource resource = getResource(json);
                request = new CheckInResourceRequest(sessionId, batchId, resource);
            }
        }

        return request;
    }
}
