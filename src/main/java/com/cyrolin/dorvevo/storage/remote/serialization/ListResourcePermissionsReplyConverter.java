/*
 * Maps a reply that holds a list of resource permissions to JSON and back. The list itself goes to
 * an injected JSONListConverter, which writes and reads a JSON array under the "permissions" key.
 * Decoding returns null unless the operation tag is "list_resource_permissions_reply".
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListResourcePermissionsReply;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ListResourcePermissionsReplyConverter extends
		MessageConverter<ListResourcePermissionsReply>
{
	/*
	 * Constants:
	 */
	private static final String PERMISSIONS = "permissions";

	private final JSONListConverter<ResourcePermissions> permissionsLists;

	public ListResourcePermissionsReplyConverter(
			JSONListConverter<ResourcePermissions> permissionsLists)
	{
		// The null check runs here, so a missing list converter fails at construction rather than
		// at the first encode or decode call.
		this.permissionsLists = Preconditions.checkNotNull(permissionsLists);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(ListResourcePermissionsReply object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, object);
			json.put(PERMISSIONS,
					permissionsLists.buildJSONArray(object.getPermissions()));
		}
		return json;
	}

	@Override
	public ListResourcePermissionsReply buildObject(JSONObject json)
	{
		ListResourcePermissionsReply reply = null;
		if (json != null
				&& "list_resource_permissions_reply".equals(super
						.getOperation(json)))
		{
			// The cast assumes "permissions" holds a JSON array; a value of any other JSON type
			// throws ClassCastException.
			List<ResourcePermissions> permissions = permissionsLists
					.buildObject((JSONArray) json.get(PERMISSIONS));
			reply = new ListResourcePermissionsReply(permissions);
		}
		return reply;
	}
}
