/*
 * Converts a remove reply to JSON and back. The reply has only the shared message properties, and
 * reading yields a new reply only when the operation is "remove_reply"; otherwise it returns null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.RemoveReply;

import org.json.simple.JSONObject;

public class RemoveReplyConverter extends MessageConverter<RemoveReply>
{
	@Override
	public JSONObject buildJSONObject(RemoveReply object)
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
	public RemoveReply buildObject(JSONObject jsonObject)
	{
		RemoveReply object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("remove_reply"))
			{
				object = new RemoveReply();
			}
		}

		return object;
	}
}
