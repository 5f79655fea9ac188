/*
 * Reply listing RemoteDataStoreListEntry values, one per data store.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;

import java.util.LinkedList;
import java.util.List;

public class DataStoreListReply extends Reply {

    private final List<RemoteDataStoreListEntry> entries;

    public DataStoreListReply(List<RemoteDataStoreListEntry> entries) {
        super("data_store_list_reply");

        // Copies into a new LinkedList, so the caller's later changes do not reach this reply; a
        // null argument makes the LinkedList constructor throw NullPointerException.
        this.entries = new LinkedList<>(entries);
    }

    public List<RemoteDataStoreListEntry> getEntries() {
        return entries;
    }
}
