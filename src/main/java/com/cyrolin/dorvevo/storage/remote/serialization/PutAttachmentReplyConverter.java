/*
 * Converts the field-less put-attachments reply. Encoding writes only the inherited message
 * properties. Decoding yields a new PutAttachmentsReply for the "put_attachments_reply" tag and
 * null for anything else.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.PutAttachmentsReply;

import org.json.simple.JSONObject;

public class PutAttachmentReplyConverter extends
		MessageConverter<PutAttachmentsReply>
{

	@Override
	public JSONObject buildJSONObject(PutAttachmentsReply object)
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
	public PutAttachmentsReply buildObject(JSONObject json)
	{
		PutAttachmentsReply reply = null;
		if (json != null)
		{
			String operation = super.getOperation(json);
			if (operation != null
					&& operation.equals("put_attachments_reply") != false)
			{
				// No key other than the operation tag is read.
				reply = new PutAttachmentsReply();
			}
		}
		return reply;
	}
}
