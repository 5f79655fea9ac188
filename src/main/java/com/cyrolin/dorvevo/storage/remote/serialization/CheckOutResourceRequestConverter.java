/*
 * Turns a check-out resource request into a JSON object and back. Writing goes only through the
 * inherited setMessageProperties. Reading first checks the operation name, then takes the session
 * id, batch id and resource from the inherited getters and passes them to the request constructor.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutResourceRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Converts {@link CheckOutResourceRequest} to and from JSON.
 */
public class CheckOutResourceRequestConverter extends ResourceRequestConverter<CheckOutResourceRequest> {
	/**
	 * Creates a <tt>CheckOutResourceRequestConverter</tt>.
	 * 
	 * @param converter converts {@link Resource}s to and from JSON.
	 */
	protected CheckOutResourceRequestConverter(ResourceConverter converter) {
		super(converter);
	}
	
	@Override
	public JSONObject buildJSONObject(CheckOutResourceRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public CheckOutResourceRequest buildObject(JSONObject json) {
		CheckOutResourceRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			// Any other operation name, or none, leaves the result null instead of throwing, so a
			// null result marks a message of another kind.
			if (op != null && op.equals("check_out_resource_request")) {
				UUID sessionId = getSessionId(json);
				UUID batchId = getBatchId(json);
				Resource resource = getResource(json);
				request = new CheckOutResourceRequest(sessionId, batchId, resource);
			}
		}
		return request;
	}
}
