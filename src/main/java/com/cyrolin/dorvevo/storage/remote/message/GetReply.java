/*
 * Resource reply tagged "get_reply", carrying the single resource that was fetched.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

public class GetReply extends ResourceReply {

    public GetReply(Resource resource) {
        super("get_reply", resource);
    }
}
