/*
 * Reply returning a stored resource; its type comes from the resource's runtime class.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

public class PutReply extends ResourceReply {

	public PutReply(Resource resource) {
		super("put_reply", resource);
	}
}
