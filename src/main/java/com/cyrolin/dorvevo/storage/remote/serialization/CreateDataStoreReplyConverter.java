/*
 * Converts a create-data-store reply, which carries one data store handle, to JSON and back. The
 * injected converter nests the handle under "data_store_handle" and rebuilds it when buildObject
 * sees the "create_data_store_reply" operation. Other operations and null input give null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.CreateDataStoreReply;

import org.json.simple.JSONObject;

/**
 * Converts {@link CreateDataStoreReply} to and from JSON.
 */
public class CreateDataStoreReplyConverter extends MessageConverter<CreateDataStoreReply> {
	private final JSONConverter<DataStoreHandle> handleConverter;
	
	/**
	 * Creates a <tt>CreateDataStoreReplyConverter</tt>.
	 * 
	 * @param handleConverter converts {@link DataStoreHandle}s to and from JSON.
	 */
	public CreateDataStoreReplyConverter(
			JSONConverter<DataStoreHandle> handleConverter) {
		this.handleConverter = handleConverter;
	}
	
	@Override
	public JSONObject buildJSONObject(CreateDataStoreReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put("data_store_handle", handleConverter.buildJSONObject(object.getHandle()));
		}
		return json;
	}
	
	@Override
	public CreateDataStoreReply buildObject(JSONObject json) {
		CreateDataStoreReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && op.equals("create_data_store_reply")) {
				// A missing key passes null to the handle converter, so the resulting handle
				// depends on how that converter treats null input.
				DataStoreHandle handle = handleConverter.buildObject((JSONObject)json.get("data_store_handle"));
				reply = new CreateDataStoreReply(handle);
			}
		}
		return reply;
	}
}
