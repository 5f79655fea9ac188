/*
 * Ends the session with the given id; it carries no batch, so batchId is null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public class SessionEndRequest extends SimpleRequest {

	public SessionEndRequest(UUID sessionId) {
		super("session_end_request", sessionId, null);
	}
}
