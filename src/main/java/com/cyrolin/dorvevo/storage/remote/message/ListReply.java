/*
 * Resource list reply tagged "list_reply", carrying the resources found and the class they were
 * listed as.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.List;

public class ListReply extends ResourceListReply {

    public ListReply(Class<? extends Resource> type, List<? extends Resource> resources) {
        super("list_reply", type, resources);
    }
}
