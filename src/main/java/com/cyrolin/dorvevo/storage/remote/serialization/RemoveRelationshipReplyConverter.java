/*
 * Converts a remove-relationship reply to JSON and back. The reply carries only the shared message
 * properties; reading returns a new reply for the "remove_relationship_reply" operation, and null
 * for null input or any other operation.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.RemoveRelationshipReply;

import org.json.simple.JSONObject;

public class RemoveRelationshipReplyConverter extends MessageConverter<RemoveRelationshipReply>
{
	@Override
	public JSONObject buildJSONObject(RemoveRelationshipReply object)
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
	public RemoveRelationshipReply buildObject(JSONObject jsonObject)
	{
		RemoveRelationshipReply object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("remove_relationship_reply"))
			{
				object = new RemoveRelationshipReply();
			}
		}

		return object;
	}

}
