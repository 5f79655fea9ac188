/*
 * Converts a remove-user reply, which carries only the shared message properties, to JSON and
 * back; reading returns a reply only for the "remove_user_reply" operation.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.RemoveUserReply;

import org.json.simple.JSONObject;

public class RemoveUserReplyConverter extends MessageConverter<RemoveUserReply>
{
	@Override
	public JSONObject buildJSONObject(RemoveUserReply object)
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
	public RemoveUserReply buildObject(JSONObject jsonObject)
	{
		RemoveUserReply object = null;
		// The literal-first equals lets a missing operation fail the test without throwing.
		if (jsonObject != null && "remove_user_reply".equals(getOperation(jsonObject)))
		{
			object = new RemoveUserReply();
		}

		return object;
	}
}
