/*
 * Converts the reply to a session start, which carries a Session stored under the "session" key by
 * the injected session converter. Writing adds the common message properties and then the nested
 * session. Reading accepts only "session_start_reply" and rebuilds the session from that key.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.SessionStartReply;

import org.json.simple.JSONObject;

/**
 * Builds and parses JSON representations of session start replies.
 */
public class SessionStartReplyConverter extends MessageConverter<SessionStartReply> {
	/**
	 * One key shared by writing and reading, so both sides agree.
	 */
	private static final String SESSION = "session";
	private final JSONConverter<Session> sessions;
	
	public SessionStartReplyConverter(JSONConverter<Session> sessions) {
		// A null converter is rejected at construction with NullPointerException, so later calls
		// need no check.
		this.sessions = Preconditions.checkNotNull(sessions);
	}

	@Override
	public JSONObject buildJSONObject(SessionStartReply object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(SESSION, sessions.buildJSONObject(object.getSession()));
		}
		return json;
	}

	@Override
	public SessionStartReply buildObject(JSONObject json) {
		SessionStartReply object = null;
		if (json != null) {
			String operation = getOperation(json); 
			if (operation != null && 
					operation.equals("session_start_reply")) {
				// A missing "session" key passes null to the session converter, and a value that
				// is not an object throws ClassCastException.
				Session session = sessions.buildObject(
						(JSONObject) json.get(SESSION));
				object = new SessionStartReply(session);
			}
		}
		
		return object;
	}
}
