/*
 * Copies a local SQLite book into a store that the server creates on request, while
 * GenericSaveAsCallable drives the copy. The first call to getDestinationDataStore sends a
 * CreateDataStoreRequest carrying the job id, credentials and store name. It then wraps the handle
 * from the reply in an HttpDataStore, and later calls return that same object.
 */
package com.cyrolin.dorvevo.task;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.storage.remote.message.CreateDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.CreateDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.Reply;

import java.net.URL;

/**
 * This callable is charged with copying a local data store into a newly created remote data store.
 */
public class RemoteImportCallable extends GenericSaveAsCallable {
	private final int jobId;
	private final URL server;
	private final HttpMessengerSupplier httpMessengerSupplier;
	private final String username;
	private final String password;
	private final String dataStoreName;
	private final ApplicationSettings applicationSettings;
	/**
	 * Set only once creation succeeds. While it is null, each call to getDestinationDataStore asks
	 * the server again, so a failed attempt can be retried.
	 */
	private HttpDataStore destination;
	
	public RemoteImportCallable(SQLiteDataStore source, int jobId, URL server, HttpMessengerSupplier httpMessengerSupplier, String username, String password, String dataStoreName, ApplicationSettings applicationSettings) {
		super("Desktop To Online Import",source);
		
		this.jobId = jobId;
		this.server = Preconditions.checkNotNull(server);
		this.httpMessengerSupplier = Preconditions.checkNotNull(httpMessengerSupplier);
		this.username = Preconditions.checkNotNull(username);
		this.password = Preconditions.checkNotNull(password);
		this.dataStoreName = Preconditions.checkNotNull(dataStoreName);
		this.applicationSettings = Preconditions.checkNotNull(applicationSettings);
	}

	@Override
	protected DataStore getDestinationDataStore() throws Exception {
		if (destination != null) {
			return destination;
		}
		
		return destination = createDestinationDataStore();
	}
	
	private HttpDataStore createDestinationDataStore() throws Exception {
		HttpMessenger messenger = null;
		
		try {
			// A fresh messenger serves this single request. The finally block shuts it down
			// whether the reply succeeds, carries an exception or is unexpected.
			messenger = httpMessengerSupplier.newMessenger();
			CreateDataStoreRequest request = new CreateDataStoreRequest(jobId,username,password,dataStoreName);
			Reply reply = messenger.deliverMessageAndWaitForReply(server, request);
			// This local shadows the field; the field is only assigned in getDestinationDataStore,
			// from this method's return value.
			HttpDataStore destination = null;
			
			// Replies are matched by exact class, so a subclass of either reply type falls through
			// to the unexpected-message branch.
			if (reply != null && CreateDataStoreReply.class.equals(reply.getClass())) {
				DataStoreHandle handle = ((CreateDataStoreReply) reply).getHandle();
				destination = new HttpDataStore(server,handle,username,password,httpMessengerSupplier,null);
			} else if (reply != null && ExceptionReply.class.equals(reply.getClass())) {
				// The exception carried in the reply is rethrown as is.
				throw ((ExceptionReply) reply).getException();
			} else {
				// A null reply also lands here, and the message reports "null" as its type name.
				throw new UnknownMessageException(String.format("Received unexpected message of type \"%s\"",reply != null ? reply.getClass().getName() : null));
			}
			
			return destination;
		} finally {
			if (messenger != null) {
				messenger.shutdown();
			}
		}
	}
}
