/*
 * Converts the field-less put-data-store-permissions reply. Encoding writes only the inherited
 * message properties. Decoding returns a new reply when the operation tag equals
 * "put_data_store_permissions_reply" and null otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsReply;

import org.json.simple.JSONObject;

public class PutDataStorePermissionsReplyConverter extends
		MessageConverter<PutDataStorePermissionsReply>
{

	@Override
	public JSONObject buildJSONObject(PutDataStorePermissionsReply object)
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
	public PutDataStorePermissionsReply buildObject(JSONObject json)
	{
		PutDataStorePermissionsReply reply = null;
		// Calling equals on the literal makes a missing operation tag compare false instead of
		// throwing.
		if (json != null
				&& "put_data_store_permissions_reply".equals(super
						.getOperation(json)))
		{
			reply = new PutDataStorePermissionsReply();
		}
		return reply;
	}
}
