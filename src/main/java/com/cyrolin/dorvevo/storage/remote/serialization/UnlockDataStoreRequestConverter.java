/*
 * Converts an unlock data store request, made of a session ID and a data store handle, to JSON and
 * back. getHandle is inherited from DataStoreHandleRequestConverter, which gets the handle
 * converter through this constructor. This class itself only picks the operation name
 * "unlock_data_store_request" when parsing.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.UnlockDataStoreRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of unlock data store requests.
 * These requests carry the session ID and the data store handle.
 */
public class UnlockDataStoreRequestConverter extends 
DataStoreHandleRequestConverter<UnlockDataStoreRequest> {

	public UnlockDataStoreRequestConverter(JSONConverter<DataStoreHandle> dataStoreHandles) {
		super(dataStoreHandles);
	}

	@Override
	public JSONObject buildJSONObject(UnlockDataStoreRequest object) {
		JSONObject json = null;
		if (object != null){
			json = new JSONObject();
			// Nothing is added here, so every written field comes from the inherited
			// setMessageProperties chain.
			setMessageProperties(json, object);
		}
		return json;
	}
	
	@Override
	public UnlockDataStoreRequest buildObject(JSONObject json) {
		UnlockDataStoreRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && 
					op.equals("unlock_data_store_request")) {
				UUID sessionId = getSessionId(json);
				// The batch ID is not read; the request is built from the session ID and handle
				// only.
				DataStoreHandle handle = getHandle(json);
				request = new UnlockDataStoreRequest(sessionId, handle);
			}
		}
		return request;
	}
}
