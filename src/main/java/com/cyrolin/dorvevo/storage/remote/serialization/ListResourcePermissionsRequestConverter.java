/*
 * Serializes a request that pairs a data store handle with a user, using two injected converters.
 * One builds the nested "handle" object and the other builds the nested "user" object. Decoding
 * reverses this only when the operation tag is "list_resource_permissions_request" and otherwise
 * returns null. The constructor rejects a null converter for either field.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.message.ListResourcePermissionsRequest;

import org.json.simple.JSONObject;

public class ListResourcePermissionsRequestConverter extends
		MessageConverter<ListResourcePermissionsRequest>
{
	/*
	 * Constants:
	 */
	private static final String HANDLE = "handle";
	private static final String USER = "user";

	/**
	 * Converters for the two nested objects; each encode and each decode calls each converter
	 * once.
	 */
	private final JSONConverter<DataStoreHandle> handles;
	private final JSONConverter<User> users;

	public ListResourcePermissionsRequestConverter(
			JSONConverter<DataStoreHandle> handles, JSONConverter<User> users)
	{
		this.handles = Preconditions.checkNotNull(handles);
		this.users = Preconditions.checkNotNull(users);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(ListResourcePermissionsRequest object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, object);
			json.put(HANDLE, handles.buildJSONObject(object.getHandle()));
			json.put(USER, users.buildJSONObject(object.getUser()));
		}
		return json;
	}

	@Override
	public ListResourcePermissionsRequest buildObject(JSONObject json)
	{
		ListResourcePermissionsRequest request = null;
		if (json != null
				&& "list_resource_permissions_request".equals(super
						.getOperation(json)))
		{
			// Both nested values are cast to JSONObject, so another JSON type throws
			// ClassCastException. What a missing key does depends on the nested converter, which
			// then receives null.
			DataStoreHandle handle = handles.buildObject((JSONObject) json
					.get(HANDLE));
			User user = users.buildObject((JSONObject) json.get(USER));
			request = new ListResourcePermissionsRequest(handle, user);
		}
		return request;
	}
}
