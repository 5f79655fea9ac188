/*
 * Adds session and batch ids to a message; either may be null, as SessionEndRequest and
 * UnlockResourceRequest pass a null batch id.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public abstract class SimpleRequest extends SimpleMessage implements Request {

	private final UUID batchId;
	private final UUID sessionId;

	/**
	 * Argument order is session id, then batch id.
	 */
	public SimpleRequest(String operation, UUID sessionId, UUID batchId) {

		super(operation);

		this.sessionId = sessionId;
		this.batchId = batchId;
	}

	@Override
	public final UUID getSessionId() {
		return sessionId;
	}

	@Override
	public final UUID getBatchId() {
		return batchId;
	}
}
