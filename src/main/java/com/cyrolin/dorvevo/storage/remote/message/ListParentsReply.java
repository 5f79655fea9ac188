/*
 * Resource list reply tagged "list_parents_reply", carrying the parent resources and the class
 * they were listed as.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.List;

public class ListParentsReply extends ResourceListReply {

    public ListParentsReply(Class<? extends Resource> type, List<? extends Resource> resources) {
        super("list_parents_reply", type, resources);
    }
}
