/*
 * Converts an archive-job request carrying credentials and a job id to and from flat JSON fields.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ArchiveJobRequest;

import org.json.simple.JSONObject;

/**
 * A converter class for archive request commands.
 */
public class ArchiveJobRequestConverter extends MessageConverter<ArchiveJobRequest> {

    /**
     * The credentials sit under these keys next to the job id, all at the top level of the
     * message.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String JOB_ID = "job_id";

    @Override
    public JSONObject buildJSONObject(final ArchiveJobRequest request) {
        JSONObject json = null;
        if ( request != null ) {
            json = new JSONObject();
            setMessageProperties(json, request);

            json.put(USERNAME, request.getUsername());
            json.put(PASSWORD, request.getPassword());
            json.put(JOB_ID, request.getJobId());
        }
        return json;
    }

    @Override
    public ArchiveJobRequest buildObject(final JSONObject json) {
        ArchiveJobRequest request = null;
        if ( json != null ) {
            String operation = getOperation(json);
            if ( operation != null && operation.equals("archive_job_request") ) {
                // Absent credential fields simply read as null strings.
                String username = (String) json.get(USERNAME);
                String password = (String) json.get(PASSWORD);
                // The job id is required; a missing value throws NullPointerException on unboxing,
                // and intValue truncates numbers outside int range to their low 32 bits.
                int jobId = ((Number) json.get(JOB_ID)).intValue();
                request = new ArchiveJobRequest(username, password, jobId);
            }
        }
        return request;
    }
}
