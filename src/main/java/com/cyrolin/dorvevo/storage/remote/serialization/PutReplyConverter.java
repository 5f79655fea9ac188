/*
 * Converts a put reply that holds a resource to JSON and back. Writing passes the reply to the
 * shared setMessageProperties. For the "put_reply" operation, reading gets the resource through
 * the inherited getResource and wraps it in a new reply.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.PutReply;

import org.json.simple.JSONObject;

public class PutReplyConverter extends ResourceReplyConverter<PutReply>
{
	/**
	 * The resource converter is handed to ResourceReplyConverter rather than being kept here.
	 */
	protected PutReplyConverter(ResourceConverter converter)
	{
		super(converter);
	}

	@Override
	public JSONObject buildJSONObject(PutReply object)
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
	public PutReply buildObject(JSONObject jsonObject)
	{
		PutReply object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("put_reply"))
			{
				Resource resource = getResource(jsonObject);

				object = new PutReply(resource);
			}
		}

		return object;
	}
}
