/*
 * Converts list replies between ListReply objects and JSON. Encoding creates an object and
 * delegates to the inherited setMessageProperties. Decoding checks the operation tag, reads the
 * resource type and resource list through ResourceListReplyConverter helpers, and wraps them in a
 * new ListReply.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.message.ListReply;

import java.util.List;

import org.json.simple.JSONObject;

public class ListReplyConverter extends ResourceListReplyConverter<ListReply>
{

	public ListReplyConverter(JSONConverterService service)
	{
		super(service);
	}

	@Override
	public JSONObject buildJSONObject(ListReply object)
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
	public ListReply buildObject(JSONObject json)
	{
		ListReply reply = null;
		if (json != null)
		{
			String operation = super.getOperation(json);
			// A missing or different operation tag returns null, which tells callers that the JSON
			// belongs to another message kind.
			if (operation != null && operation.equals("list_reply") != false)
			{
				Class<? extends Resource> type = super.getType(json);
				List<? extends Resource> resources = super.getResourceList(
						type, json);
				reply = new ListReply(type, resources);
			}
		}
		return reply;
	}
}
