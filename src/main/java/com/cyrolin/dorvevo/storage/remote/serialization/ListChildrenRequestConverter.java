/*
 * Converts list-children requests to and from JSON. Encoding goes through the setMessageProperties
 * override in ListRelationshipRequestConverter, which also writes the resource class name.
 * Decoding reads the session id, resource handle and type through inherited helpers, and builds
 * the request only when the operation matches.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListChildrenRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ListChildrenRequestConverter extends ListRelationshipRequestConverter<ListChildrenRequest> {

	protected ListChildrenRequestConverter(JSONConverter<ResourceHandle> handleConverter) {
		super(handleConverter);
	}

	/**
	 * Null input gives null rather than an empty JSON object.
	 */
	public JSONObject buildJSONObject(ListChildrenRequest object) {
		
		JSONObject json = null;
		
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		
		return json;
	}

	public ListChildrenRequest buildObject(JSONObject json) {

		ListChildrenRequest request = null;
		
		if(json != null) {
			String operation = getOperation(json);
			if(operation != null && operation.equals("list_children_request")) {
				UUID sessionId = getSessionId(json);
				ResourceHandle handle = getResourceHandle(json);
				// type is null when the stored class name cannot be loaded or is not a Resource,
				// and the request is still built with it.
				Class<? extends Resource> type = getType(json);
				request = new ListChildrenRequest(sessionId, handle, type);
			}
		}
		
		return request;
	}

}
