/*
 * Reply listing the DataStoreHandle values affected by archiving a job.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.List;

public class ArchiveJobReply extends Reply {

    public static final String OPERATION = "archive_job_reply";

    private final List<DataStoreHandle> handles;

    public ArchiveJobReply(List<DataStoreHandle> handles) {
        super(OPERATION);
        // Kept as passed, with no copy or null check, so it may be null or share changes with the
        // caller.
        this.handles = handles;
    }

    public List<DataStoreHandle> getHandles() {
        return handles;
    }
}
