/*
 * Empty acknowledgement tagged "lock_resource_reply", carrying nothing beyond its operation.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class LockResourceReply extends Reply {

    public LockResourceReply() {
        super("lock_resource_reply");
    }
}
