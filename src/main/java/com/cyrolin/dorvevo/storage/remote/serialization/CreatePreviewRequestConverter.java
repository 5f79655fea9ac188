/*
 * Converts a create-preview request, which carries a cover-only flag, to JSON under "cover_only"
 * and back, reading the session id through the inherited getSessionId. Only the
 * "create_preview_request" operation is read; otherwise the result is null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CreatePreviewRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Converts {@link CreatePreviewRequest} to and from JSON.
 */
public class CreatePreviewRequestConverter extends RequestConverter<CreatePreviewRequest> {
	private static final String COVER_ONLY = "cover_only";
	
	@Override
	public JSONObject buildJSONObject(CreatePreviewRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(COVER_ONLY, object.getCoverOnly());
		}
		return json;
	}
	
	@Override
	public CreatePreviewRequest buildObject(JSONObject json) {
		CreatePreviewRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && op.equals("create_preview_request")) {
				UUID sessionId = getSessionId(json);
				// Unboxing into boolean means the flag must be present; a missing key throws
				// NullPointerException.
				boolean coverOnly = (Boolean)json.get(COVER_ONLY);
				request = new CreatePreviewRequest(sessionId, coverOnly);
			}
		}
		return request;
	}
}
