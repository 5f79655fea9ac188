/*
 * Empty reply to an unlock data store request.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class UnlockDataStoreReply extends Reply {

	public UnlockDataStoreReply() {
		super("unlock_data_store_reply");
	}
}
