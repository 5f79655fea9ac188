/*
 * Converts the field-less lock-resource reply. Encoding writes only the inherited message
 * properties. Decoding gives a new LockResourceReply for the "lock_resource_reply" tag and null
 * otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.LockResourceReply;

import org.json.simple.JSONObject;

public class LockResourceReplyConverter extends
		MessageConverter<LockResourceReply>
{

	@Override
	public JSONObject buildJSONObject(LockResourceReply object)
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
	public LockResourceReply buildObject(JSONObject json)
	{
		LockResourceReply reply = null;
		if (json != null)
		{
			String op = super.getOperation(json);
			if (op != null && op.equals("lock_resource_reply") != false)
			{
				// The reply has no fields, so nothing else in the JSON is read.
				reply = new LockResourceReply();
			}
		}
		return reply;
	}
}
