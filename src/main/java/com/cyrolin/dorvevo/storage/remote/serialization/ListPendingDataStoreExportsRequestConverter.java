/*
 * Converts the parameterless request for pending data store exports. Encoding writes only the
 * message properties, and decoding creates a new request when the operation is
 * "list_pending_data_store_exports".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ListPendingDataStoreExportsRequest;

import org.json.simple.JSONObject;

public class ListPendingDataStoreExportsRequestConverter extends MessageConverter<ListPendingDataStoreExportsRequest> {

	public JSONObject buildJSONObject(ListPendingDataStoreExportsRequest object) {
		
		JSONObject json = null;
		
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		
		return json;
	}

	public ListPendingDataStoreExportsRequest buildObject(JSONObject json) {

		ListPendingDataStoreExportsRequest request = null;
		
		if(json != null) {
			String op = getOperation(json);
			// The match is exact and case-sensitive; any other operation, or none, yields null.
			if(op != null && op.equals("list_pending_data_store_exports")) {
				request = new ListPendingDataStoreExportsRequest();
			}
		}
		
		return request;
	}

}
