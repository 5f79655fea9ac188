/*
 * Converts a data store application version reply, made of the three int parts of a version
 * number, to JSON under separate major, minor and update keys and back. buildObject reads them
 * only for the "data_store_application_version_reply" operation and otherwise returns null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.DataStoreApplicationVersionReply;

import org.json.simple.JSONObject;

/**
 * Converts {@link DataStoreApplicationVersionReply} to and from JSON.
 */
public class DataStoreApplicationVersionReplyConverter extends MessageConverter<DataStoreApplicationVersionReply> {
	private static final String MAJOR_VERSION = "major_version";
	private static final String MINOR_VERSION = "minor_version";
	private static final String UPDATE_VERSION = "update_version";
	
	@Override
	public JSONObject buildJSONObject(DataStoreApplicationVersionReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(MAJOR_VERSION, object.getMajorVersion());
			json.put(MINOR_VERSION, object.getMinorVersion());
			json.put(UPDATE_VERSION, object.getUpdateVersion());
		}
		return json;
	}
	
	@Override
	public DataStoreApplicationVersionReply buildObject(JSONObject json) {
		DataStoreApplicationVersionReply reply = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && "data_store_application_version_reply".equals(op)) {
				// Each part must be present, or a missing key throws NullPointerException. Reading
				// through Number accepts the Long values that JSON parsing produces; for example,
				// a reply of 2, 1, 0 writes three keys and reads back as major 2, minor 1, update
				// 0.
				int majorVersion = ((Number)json.get(MAJOR_VERSION)).intValue();
				int minorVersion = ((Number)json.get(MINOR_VERSION)).intValue();
				int updateVersion = ((Number)json.get(UPDATE_VERSION)).intValue();
				reply = new DataStoreApplicationVersionReply(majorVersion, minorVersion, updateVersion);
			}
		}
		return reply;
	}
}
