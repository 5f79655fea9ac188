/*
 * Converts an unlock resource request to JSON and back. The resource, its class name, and the
 * session and batch IDs are all written by the inherited properties. Parsing accepts only
 * "unlock_resource_request" and rebuilds the session ID and resource.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.UnlockResourceRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of unlock resource requests.
 * These requests carry the session ID and the resource to unlock.
 */
public class UnlockResourceRequestConverter extends ResourceRequestConverter<UnlockResourceRequest> {
	
	/**
	 * Protected, so instances come only from subclasses or code in this package.
	 */
	protected UnlockResourceRequestConverter(ResourceConverter converter) {
		super(converter);
	}

	@Override
	public JSONObject buildJSONObject(UnlockResourceRequest object) {
		JSONObject json = null;
		if (object != null){
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public UnlockResourceRequest buildObject(JSONObject json) {
		UnlockResourceRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && 
					op.equals("unlock_resource_request")) {
				UUID sessionId = getSessionId(json);
				// Throws IllegalArgumentException if the stored class name cannot be loaded.
				Resource resource = getResource(json);
				request = new UnlockResourceRequest(sessionId, resource);
			}
		}
		return request;
	}
}
