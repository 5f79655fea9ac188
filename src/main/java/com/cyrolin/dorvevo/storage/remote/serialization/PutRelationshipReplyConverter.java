/*
 * Converts a put-relationship reply to JSON and back. The reply has no fields beyond the shared
 * message properties; reading returns a new reply only for the "put_relationship_reply" operation,
 * and null for any other operation or for null input.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.PutRelationshipReply;

import org.json.simple.JSONObject;

public class PutRelationshipReplyConverter extends MessageConverter<PutRelationshipReply>
{
	@Override
	public JSONObject buildJSONObject(PutRelationshipReply object)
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
	public PutRelationshipReply buildObject(JSONObject jsonObject)
	{
		PutRelationshipReply object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("put_relationship_reply"))
			{
				object = new PutRelationshipReply();
			}
		}

		return object;
	}

}
