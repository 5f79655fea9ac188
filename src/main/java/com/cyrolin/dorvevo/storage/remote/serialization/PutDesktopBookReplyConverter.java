/*
 * Converts the field-less put-desktop-book reply. Encoding writes the inherited message
 * properties. Decoding returns a new PutDesktopBookReply for the "put_desktop_book_reply" tag, or
 * null otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.PutDesktopBookReply;

import org.json.simple.JSONObject;

public class PutDesktopBookReplyConverter extends
		MessageConverter<PutDesktopBookReply>
{

	@Override
	public JSONObject buildJSONObject(PutDesktopBookReply object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		return json;
	}

	@Override
	public PutDesktopBookReply buildObject(JSONObject json)
	{
		PutDesktopBookReply reply = null;
		if (json != null)
		{
			String operation = super.getOperation(json);
			// The null check lets JSON without an operation tag return null instead of throwing.
			if (operation != null
					&& operation.equals("put_desktop_book_reply") != false)
			{
				reply = new PutDesktopBookReply();
			}
		}
		return reply;
	}
}
