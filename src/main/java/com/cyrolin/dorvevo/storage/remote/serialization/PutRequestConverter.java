/*
 * Converts a request to store one resource, tagged with a session id and a batch id, to JSON and
 * back. Writing passes the request to setMessageProperties. Once the operation is "put_request",
 * reading takes the session id, batch id and resource from inherited helpers and builds the
 * request from all three. Any other operation, or null input, returns null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.PutRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class PutRequestConverter extends ResourceRequestConverter<PutRequest>
{
	public PutRequestConverter(ResourceConverter converter)
	{
		super(converter);
	}

	@Override
	public JSONObject buildJSONObject(PutRequest object)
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
	public PutRequest buildObject(JSONObject jsonObject)
	{
		PutRequest object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("put_request"))
			{
		        UUID sessionId = getSessionId(jsonObject);
			    UUID batchId = getBatchId(jsonObject);
				Resource resource = getResource(jsonObject);

				object = new PutRequest(sessionId, batchId, resource);
			}
		}

		return object;
	}
}
