/*
 * Converts the reply that lists data store permissions to and from JSON. The injected list
 * converter writes the permission list as a JSON array under "permissions" and reads it back, so
 * both directions share one format.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListDataStorePermissionsReply;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ListDataStorePermissionsReplyConverter extends MessageConverter<ListDataStorePermissionsReply> {

	private static final String PERMISSIONS = "permissions";
	private final JSONListConverter<DataStorePermissions> permissionsLists;
	
	public ListDataStorePermissionsReplyConverter(JSONListConverter<DataStorePermissions> permissionsLists) {
		// checkNotNull rejects a null list converter at construction, so it fails with
		// NullPointerException here rather than at first use.
		this.permissionsLists = Preconditions.checkNotNull(permissionsLists);
	}

	public JSONObject buildJSONObject(ListDataStorePermissionsReply object) {
		
		JSONObject json = null;
		
		if(object != null) {
			
			json = new JSONObject();
			setMessageProperties(json, object);
			
			json.put(PERMISSIONS, permissionsLists.buildJSONArray(object.getPermissions()));
		}
		
		return json;
	}

	public ListDataStorePermissionsReply buildObject(JSONObject json) {

		ListDataStorePermissionsReply reply = null;

		// With the literal on the left, the comparison is false rather than a NullPointerException
		// when getOperation returns null.
		if(json != null && ("list_data_store_permissions_reply").equals(getOperation(json))) {

			List<DataStorePermissions> permissions = permissionsLists.buildObject((JSONArray) json.get(PERMISSIONS));
			
			reply = new ListDataStorePermissionsReply(permissions);
		}
		
		return reply;
	}

}
