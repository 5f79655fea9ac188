/*
 * Converts a put-resource-permissions reply to JSON and back. The reply carries nothing beyond the
 * shared message properties, and reading yields a new reply only for the matching operation name.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsReply;

import org.json.simple.JSONObject;

public class PutResourcePermissionsReplyConverter extends MessageConverter<PutResourcePermissionsReply>
{
	@Override
	public JSONObject buildJSONObject(PutResourcePermissionsReply object)
	{
		JSONObject jsonObject = null;
		if (object != null)
		{
			jsonObject = new JSONObject();

			setMessageProperties(jsonObject, object);
		}

		return jsonObject;
	}

	@Override
	public PutResourcePermissionsReply buildObject(JSONObject jsonObject)
	{
		PutResourcePermissionsReply object = null;
		// Calling equals on the literal means a null operation simply fails the test instead of
		// throwing NullPointerException.
		if (jsonObject != null && "put_resource_permissions_reply".equals(getOperation(jsonObject)))
		{
			object = new PutResourcePermissionsReply();
		}

		return object;
	}

}
