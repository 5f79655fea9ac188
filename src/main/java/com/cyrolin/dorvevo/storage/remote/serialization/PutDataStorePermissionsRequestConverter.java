/*
 * Converts requests that store data store permissions. An injected converter builds the
 * permissions object, which is nested under the "permissions" key. Decoding returns null unless
 * the operation tag is "put_data_store_permissions_request", then hands the nested object back to
 * that converter.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsRequest;

import org.json.simple.JSONObject;

public class PutDataStorePermissionsRequestConverter extends
		MessageConverter<PutDataStorePermissionsRequest>
{
	/*
	 * Constants:
	 */
	private static final String PERMISSIONS = "permissions";

	private final JSONConverter<DataStorePermissions> permissions;

	public PutDataStorePermissionsRequestConverter(
			JSONConverter<DataStorePermissions> permissions)
	{
		// The null check runs at construction, so a missing permissions converter fails before any
		// message is processed.
		this.permissions = Preconditions.checkNotNull(permissions);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(PutDataStorePermissionsRequest object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, object);
			json.put(PERMISSIONS,
					permissions.buildJSONObject(object.getPermissions()));
		}
		return json;
	}

	@Override
	public PutDataStorePermissionsRequest buildObject(JSONObject json)
	{
		PutDataStorePermissionsRequest request = null;
		if (json != null
				&& "put_data_store_permissions_request".equals(super
						.getOperation(json)))
		{

			// The nested value is cast to JSONObject, so a different JSON type throws
			// ClassCastException, while a missing key passes null to the permissions converter.
			request = new PutDataStorePermissionsRequest(
					permissions.buildObject((JSONObject) json.get(PERMISSIONS)));
		}
		return request;
	}
}
