/*
 * Converts a request to remove attachments, identified by string keys, from one resource. Writing
 * adds the shared message properties and copies the identifiers into a JSON array under
 * "identifier". For the matching operation, reading takes the session id, batch id and resource
 * handle from base-class helpers and copies the array back into a list.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.RemoveAttachmentsRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RemoveAttachmentsRequestConverter extends ResourceHandleRequestConverter<RemoveAttachmentsRequest>
{
	protected RemoveAttachmentsRequestConverter(JSONConverter<ResourceHandle> handleConverter)
	{
		super(handleConverter);
	}

	@Override
	public JSONObject buildJSONObject(RemoveAttachmentsRequest object)
	{
		JSONObject jsonObject = null;
		if (object != null)
		{
			jsonObject = new JSONObject();

			setMessageProperties(jsonObject, object);

			// Copying element by element stores plain strings in the identifiers' iteration order,
			// the order the reader restores.
			JSONArray keyIdentifiers = new JSONArray();
			for (String keyIdentifier : object.getIdentifiers())
			{
				keyIdentifiers.add(keyIdentifier);
			}
			jsonObject.put("identifier", keyIdentifiers);
		}

		return jsonObject;
	}

	@Override
	public RemoveAttachmentsRequest buildObject(JSONObject jsonObject)
	{
		RemoveAttachmentsRequest object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("remove_attachments_request"))
			{
		        UUID sessionId = getSessionId(jsonObject);
		        UUID batchId = getBatchId(jsonObject);
		        ResourceHandle handle = getResourceHandle(jsonObject);
				List<String> identifiers = new LinkedList<String>();
				JSONArray jsonArray = (JSONArray) jsonObject.get("identifier");
				// A missing "identifier" key makes this loop throw NullPointerException, and a
				// non-string element throws ClassCastException; an empty array gives an empty
				// list.
				for (Object identifier : jsonArray)
				{
					identifiers.add((String)identifier);
				}

				object = new RemoveAttachmentsRequest(sessionId, batchId, handle, identifiers);
			}
		}

		return object;
	}
}
