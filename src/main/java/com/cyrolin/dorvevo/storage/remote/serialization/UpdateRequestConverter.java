/*
 * Converts an update request, which carries a session ID, a batch ID and one resource, to JSON and
 * back. Writing uses only the inherited properties. Reading accepts "update_request" and rebuilds
 * all three values through the inherited getters.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.UpdateRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of update requests.
 */
public class UpdateRequestConverter extends ResourceRequestConverter<UpdateRequest> {

	protected UpdateRequestConverter(ResourceConverter converter) {
		super(converter);
	}

	@Override
	public JSONObject buildJSONObject(UpdateRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}

	@Override
	public UpdateRequest buildObject(JSONObject json) {
		UpdateRequest request = null;
		if (json != null) {
			String operation = getOperation(json);
			if (operation != null &&
					operation.equals("update_request")) {
				// Both IDs may be null if their keys are absent or hold null.
				UUID sessionId = getSessionId(json);
				UUID batchId = getBatchId(json);
				// An unknown resource class name makes getResource throw IllegalArgumentException.
				Resource resource = getResource(json);
				request = new UpdateRequest(sessionId, batchId, resource);
			}
		}
		
		return request;
	}

}
