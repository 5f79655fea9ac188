package com.cyrolin.dorvevo.storage.remote;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

/** An immutable entry in a DataStoreListReply message.
 * 
 * It represents a DataStore on a server.
 *
 */
public class RemoteDataStoreListEntry {

    /**
     * Fields are final but the constructor checks nothing, so any of the handle, id or label may
     * be null or zero.
     */
    private final DataStoreHandle dsHandle;
    private final int jobId;
    private final String jobLabel;

    /**
     * Arguments are stored exactly as given, with no validation.
     */
    public RemoteDataStoreListEntry(DataStoreHandle dsHandle, int jobId, String jobLabel) {
        this.dsHandle = dsHandle;
        this.jobId = jobId;
        this.jobLabel = jobLabel;
    }

    /** Returns a handle to a remote DataStore. */
    public DataStoreHandle getDataStoreHandle() {
        return dsHandle;
    }

    /** Returns the job id associated with the DataStore. */
    public int getJobId() {
        return jobId;
    }

    /** Returns the job label associated with the DataStore. */
    public String getJobLabel() {
        return jobLabel;
    }
}
