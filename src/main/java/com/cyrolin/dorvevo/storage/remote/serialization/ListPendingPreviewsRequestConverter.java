/*
 * Converts the request for pending previews to and from JSON, carrying a user name, a password and
 * a route; the route travels as its enum constant name and is resolved with Route.valueOf when
 * decoding.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ListPendingPreviewsRequest;
import com.cyrolin.dorvevo.workflow.Route;

import org.json.simple.JSONObject;

public class ListPendingPreviewsRequestConverter extends MessageConverter<ListPendingPreviewsRequest> {

	private static final String ROUTE = "route";

	public JSONObject buildJSONObject(ListPendingPreviewsRequest object) {

		JSONObject json = null;
		
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			
			json.put("user", object.getUsername());
			json.put("password", object.getPassword());
			// getRoute must not be null here, since name() is called on it directly.
			json.put(ROUTE, object.getRoute().name());
		}
		
		return json;
	}

	public ListPendingPreviewsRequest buildObject(JSONObject json) {
		
		ListPendingPreviewsRequest request = null;
		
		if(json != null) {
			String op = getOperation(json);
			if(op != null && op.equals("list_pending_previews_request")) {
				String username = (String) json.get("user");
				String password = (String) json.get("password");
				// A missing route passes null to valueOf and throws NullPointerException; an
				// unrecognised name throws IllegalArgumentException.
				Route route = Route.valueOf((String) json.get(ROUTE));
				request = new ListPendingPreviewsRequest(username, password, route);
			}
		}

		return request;
	}

}
