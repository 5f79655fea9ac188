/*
 * Converts a request to remove one resource, tagged with session and batch ids, to JSON and back.
 * Writing passes the request to setMessageProperties. When the operation is "remove_request",
 * reading takes the session id, batch id and resource from inherited helpers and builds the
 * request from them. Null input or another operation returns null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class RemoveRequestConverter extends ResourceRequestConverter<RemoveRequest>
{
	/**
	 * The resource converter is passed to ResourceRequestConverter rather than being stored here.
	 */
	protected RemoveRequestConverter(ResourceConverter converter)
	{
		super(converter);
	}

	@Override
	public JSONObject buildJSONObject(RemoveRequest object)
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
	public RemoveRequest buildObject(JSONObject jsonObject)
	{
		RemoveRequest object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("remove_request"))
			{
		        UUID sessionId = getSessionId(jsonObject);
			    UUID batchId = getBatchId(jsonObject);
				Resource resource = getResource(jsonObject);

				object = new RemoveRequest(sessionId, batchId, resource);
			}
		}

		return object;
	}
}
