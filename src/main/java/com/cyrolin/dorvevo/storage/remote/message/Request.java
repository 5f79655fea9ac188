/*
 * Message sent within a session, optionally grouped into a batch by id.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public interface Request extends Message {

	public UUID getBatchId();

	public UUID getSessionId();
}
