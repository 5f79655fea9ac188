/*
 * Carries a set of resource permissions inside a request. Writing adds the shared message
 * properties and nests the permissions under one key. Reading checks the operation before
 * rebuilding the permissions with the injected converter.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsRequest;

import org.json.simple.JSONObject;

public class PutResourcePermissionsRequestConverter extends MessageConverter<PutResourcePermissionsRequest>
{
	private static final String PERMISSIONS = "permissions";

	private final JSONConverter<ResourcePermissions> permissions;

	public PutResourcePermissionsRequestConverter(JSONConverter<ResourcePermissions> permissions)
	{
		// Guava's checkNotNull fails construction with NullPointerException, so neither build
		// method needs its own null check on the converter.
		this.permissions = Preconditions.checkNotNull(permissions);
	}

	@Override
	public JSONObject buildJSONObject(PutResourcePermissionsRequest object)
	{
		JSONObject jsonObject = null;
		if (object != null)
		{
			jsonObject = new JSONObject();

			setMessageProperties(jsonObject, object);

			jsonObject.put(PERMISSIONS, permissions.buildJSONObject(object.getPermissions()));
		}

		return jsonObject;
	}

	@Override
	public PutResourcePermissionsRequest buildObject(JSONObject jsonObject)
	{
		PutResourcePermissionsRequest object = null;
		if (jsonObject != null && "put_resource_permissions_request".equals(getOperation(jsonObject)))
		{
			// The nested value is cast to JSONObject, so a value of any other JSON type throws
			// ClassCastException here.
			object = new PutResourcePermissionsRequest(permissions.buildObject((JSONObject)jsonObject.get(PERMISSIONS)));
		}

		return object;
	}
}
