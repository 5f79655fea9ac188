/*
 * Carries a set of resource permissions to store; unlike the session-bound requests it has no
 * session or batch id.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;

public class PutResourcePermissionsRequest extends SimpleMessage {

	public static final String OPERATION = "put_resource_permissions_request";
	
	private final ResourcePermissions permissions;

	public PutResourcePermissionsRequest(ResourcePermissions permissions) {

		super(OPERATION);

		// A null permissions object throws NullPointerException before the message exists.
		this.permissions = Preconditions.checkNotNull(permissions);
	}

	public ResourcePermissions getPermissions() {
		return permissions;
	}
}
