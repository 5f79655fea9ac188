/*
 * Asks to unlock the data store named by a handle within a session, passing both to
 * DataStoreHandleRequest.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

public class UnlockDataStoreRequest extends DataStoreHandleRequest {

	public UnlockDataStoreRequest(UUID sessionId, DataStoreHandle handle) {
		
		super("unlock_data_store_request", sessionId, handle);
	}
}
