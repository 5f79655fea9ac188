/*
 * Asks to remove named attachments from the resource behind a handle, within a session and batch.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class RemoveAttachmentsRequest extends ResourceHandleRequest {

	private final List<String> identifiers;

	public RemoveAttachmentsRequest(UUID sessionId, UUID batchId, ResourceHandle handle, List<String> identifiers) {

		super("remove_attachments_request", sessionId, batchId, handle);

		// Copies the list so later changes by the caller don't reach it; a null list throws
		// NullPointerException. getIdentifiers returns this copy itself.
		this.identifiers = new LinkedList<String>(identifiers);
	}

	public List<String> getIdentifiers() {
		return identifiers;
	}
}
