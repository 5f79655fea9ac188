/*
 * Carries a user's name and password plus the int id of the job to archive.
 */
package com.cyrolin.dorvevo.storage.remote.message;

/** A request to archive a Job.
 * 
 */
public class ArchiveJobRequest extends SimpleMessage {

    public static final String OPERATION = "archive_job_request";

    private final String username;
    private final String password;
    private final int jobId;

    public ArchiveJobRequest(String username, 
                                    String password, 
                                    int jobId) {
        super(OPERATION);

        this.username = username;
        this.password = password;
        // Unlike AcknowledgePendingPreviewsRequest, nothing here is null-checked, so either
        // credential may arrive as null.
        this.jobId = jobId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getJobId() {
        return jobId;
    }
}
