/*
 * Resource list reply tagged "list_children_reply", carrying the child resources and the class
 * they were listed as.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.List;

public class ListChildrenReply extends ResourceListReply {

    public ListChildrenReply(Class<? extends Resource> type, List<? extends Resource> resources) {
        super("list_children_reply", type, resources);
    }
}
