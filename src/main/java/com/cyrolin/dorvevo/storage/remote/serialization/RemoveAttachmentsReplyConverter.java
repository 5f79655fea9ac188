/*
 * Converts a remove-attachments reply to JSON and back. The reply has no payload beyond the shared
 * message properties; reading takes the operation straight from the "operation" key and builds a
 * reply only for "remove_attachments_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.RemoveAttachmentsReply;

import org.json.simple.JSONObject;

public class RemoveAttachmentsReplyConverter extends MessageConverter<RemoveAttachmentsReply>
{
	@Override
	public JSONObject buildJSONObject(RemoveAttachmentsReply object)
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
	public RemoveAttachmentsReply buildObject(JSONObject jsonObject)
	{
		RemoveAttachmentsReply object = null;
		if (jsonObject != null)
		{
			String operation = (String) jsonObject.get("operation");
			// A missing or different operation leaves the result null.
			if (operation != null && operation.equals("remove_attachments_reply"))
			{
				object = new RemoveAttachmentsReply();
			}
		}

		return object;
	}

}
