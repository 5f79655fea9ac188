/*
 * Converts requests to lock a data store identified by a handle. Decoding reads the session id and
 * the handle through helpers inherited from DataStoreHandleRequestConverter, then returns the
 * request; any other operation tag gives null. Encoding delegates to the inherited
 * setMessageProperties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.LockDataStoreRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class LockDataStoreRequestConverter extends
		DataStoreHandleRequestConverter<LockDataStoreRequest>
{

	public LockDataStoreRequestConverter(
			JSONConverter<DataStoreHandle> dataStoreHandles)
	{
		// The parent keeps the handle converter and uses it in getHandle when decoding.
		super(dataStoreHandles);
	}

	@Override
	public JSONObject buildJSONObject(LockDataStoreRequest object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, object);
		}
		return json;
	}

	@Override
	public LockDataStoreRequest buildObject(JSONObject json)
	{
		LockDataStoreRequest request = null;
		if (json != null)
		{
			String op = super.getOperation(json);
			if (op != null && op.equals("lock_data_store_request") != false)
			{
				UUID sessionId = super.getSessionId(json);
				// The handle is read only after the tag matched, so JSON for other messages never
				// reaches the handle converter.
				DataStoreHandle handle = super.getHandle(json);
				request = new LockDataStoreRequest(sessionId, handle);
			}
		}
		return request;
	}
}
