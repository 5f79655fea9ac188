/*
 * Carries a job id, a user's name and password, and a public name.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CreateDataStoreRequest extends SimpleMessage {

    private final int jobId;
    private final String username;
    private final String password;
    private final String publicName;

    /**
     * Argument order is jobId, username, password, publicName, unlike ArchiveJobRequest's
     * username, password, jobId; the three Strings can be swapped without a compile error, and
     * none is null-checked.
     */
    public CreateDataStoreRequest(int jobId, 
                                    String username, 
                                    String password, 
                                    String publicName) {
        super("create_data_store_request");

        this.jobId = jobId;
        this.username = username;
        this.password = password;
        this.publicName = publicName;
    }

    public int getJobId() {
        return jobId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPublicName() {
        return publicName;
    }
}
