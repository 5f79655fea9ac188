/*
 * Converts list-parents requests to and from JSON. The inherited setMessageProperties adds the
 * resource class name. Decoding reads the session id, resource handle and type back through
 * superclass helpers when the operation is "list_parents_request".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListParentsRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ListParentsRequestConverter extends ListRelationshipRequestConverter<ListParentsRequest> {

	protected ListParentsRequestConverter(JSONConverter<ResourceHandle> handleConverter) {
		super(handleConverter);
	}

	public JSONObject buildJSONObject(ListParentsRequest object) {
		
		JSONObject json = null;
		
		// Null input gives null rather than an empty JSON object.
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		
		return json;
	}

	public ListParentsRequest buildObject(JSONObject json) {

		ListParentsRequest request = null;
		
		if(json != null) {
			String operation = getOperation(json);
			if(operation != null && operation.equals("list_parents_request")) {
				UUID sessionId = getSessionId(json);
				ResourceHandle handle = getResourceHandle(json);
				Class<? extends Resource> type = getType(json);
				// A null type from getType, for an unknown or non-Resource class name, still
				// produces a request.
				request = new ListParentsRequest(sessionId, handle, type);
			}
		}
		
		return request;
	}

}
