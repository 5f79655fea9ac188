/*
 * Converts the request for a user's data store permissions to and from JSON, nesting the user as
 * an object under "user" that the injected user converter builds and parses.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListDataStorePermissionsRequest;

import org.json.simple.JSONObject;

public class ListDataStorePermissionsRequestConverter extends MessageConverter<ListDataStorePermissionsRequest> {

	private static final String USER = "user";
	private final JSONConverter<User> users;
	
	public ListDataStorePermissionsRequestConverter(JSONConverter<User> users) {
		// A null user converter fails here with NullPointerException instead of during the first
		// conversion.
		this.users = Preconditions.checkNotNull(users);
	}

	public JSONObject buildJSONObject(ListDataStorePermissionsRequest object) {
		
		JSONObject json = null;
		
		if(object != null) {
			
			json = new JSONObject();
			setMessageProperties(json, object);
			
			json.put(USER, users.buildJSONObject(object.getUser()));

		}
		
		return json;
	}

	public ListDataStorePermissionsRequest buildObject(JSONObject json) {

		ListDataStorePermissionsRequest remove = null;

		if(json != null && ("list_data_store_permissions_request").equals(getOperation(json))) {

			// The cast assumes the "user" value is a JSON object; any other JSON type throws
			// ClassCastException.
			User user = users.buildObject((JSONObject) json.get(USER));
			
			remove = new ListDataStorePermissionsRequest(user);
		}
		
		return remove;
	}

}
