/*
 * Converts a put-preview reply to JSON and back. The reply has no fields of its own, so writing
 * passes it to the shared setMessageProperties, and reading builds a new reply only when the
 * operation is "put_preview_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.PutPreviewReply;

import org.json.simple.JSONObject;

public class PutPreviewReplyConverter extends MessageConverter<PutPreviewReply>
{
	@Override
	public JSONObject buildJSONObject(PutPreviewReply object)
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
	public PutPreviewReply buildObject(JSONObject jsonObject)
	{
		PutPreviewReply object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			// A missing or different operation returns null rather than throwing.
			if (operation != null && operation.equals("put_preview_reply"))
			{
				object = new PutPreviewReply();
			}
		}

		return object;
	}
}
