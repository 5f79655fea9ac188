/*
 * Empty reply to a permissions update, tagged with its public OPERATION constant.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class PutResourcePermissionsReply extends Reply {

	public static final String OPERATION = "put_resource_permissions_reply";
	
	public PutResourcePermissionsReply() {
		super(OPERATION);
	}
}
