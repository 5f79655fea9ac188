/*
 * Converts a create-data-store request, made of a job id, username, password and public name, to a
 * flat JSON object and back. Both directions share the four key constants. buildObject reads them
 * only when the operation is "create_data_store_request" and returns null otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CreateDataStoreRequest;

import org.json.simple.JSONObject;

/**
 * Converts {@link CreateDataStoreRequest} to and from JSON.
 */
public class CreateDataStoreRequestConverter extends MessageConverter<CreateDataStoreRequest> {
	private static final String JOB_ID_PARAMETER = "job_id";
	private static final String USERNAME_PARAMETER = "username";
	private static final String PASSWORD_PARAMETER = "password";
	private static final String PUBLIC_NAME_PARAMETER = "public_name";
	
	@Override
	public JSONObject buildJSONObject(CreateDataStoreRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(JOB_ID_PARAMETER, object.getJobId());
			json.put(USERNAME_PARAMETER, object.getUsername());
			json.put(PASSWORD_PARAMETER, object.getPassword());
			json.put(PUBLIC_NAME_PARAMETER, object.getPublicName());
		}
		return json;
	}
	
	@Override
	public CreateDataStoreRequest buildObject(JSONObject json) {
		CreateDataStoreRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && op.equals("create_data_store_request")) {
				// The job id must be present and numeric. A missing key throws
				// NullPointerException, and a value beyond int range keeps only its low 32 bits.
				int jobId = ((Number)json.get(JOB_ID_PARAMETER)).intValue();
				// The string fields accept absent keys and come back null.
				String username = (String)json.get(USERNAME_PARAMETER);
				String password = (String)json.get(PASSWORD_PARAMETER);
				String publicName = (String)json.get(PUBLIC_NAME_PARAMETER);
				request = new CreateDataStoreRequest(jobId, username, password, publicName);
			}
		}
		return request;
	}
}
