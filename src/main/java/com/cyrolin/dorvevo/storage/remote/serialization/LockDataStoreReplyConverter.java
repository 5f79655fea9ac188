/*
 * Converts the field-less lock-data-store reply. Encoding writes only the inherited message
 * properties. Decoding creates a fresh LockDataStoreReply when the operation tag is
 * "lock_data_store_reply" and returns null otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.LockDataStoreReply;

import org.json.simple.JSONObject;

public class LockDataStoreReplyConverter extends
		MessageConverter<LockDataStoreReply>
{

	@Override
	public JSONObject buildJSONObject(LockDataStoreReply object)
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
	public LockDataStoreReply buildObject(JSONObject json)
	{
		LockDataStoreReply reply = null;
		if (json != null)
		{
			String op = super.getOperation(json);
			if (op != null && op.equals("lock_data_store_reply") != false)
			{
				// No other key is read, so extra fields in the JSON are ignored.
				reply = new LockDataStoreReply();
			}
		}
		return reply;
	}
}
