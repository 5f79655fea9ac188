/*
 * Sends an export request for one session to a remote address as a background Swing task and turns
 * the reply into success or an exception. The messenger, destination, session and export
 * properties are fixed at construction. doInBackground builds one ExportDataStoreRequest from the
 * session id and properties and waits for the reply. It returns null only when that reply is
 * exactly an ExportDataStoreReply.
 */
package net.dorvevo.submission;

import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.ExportDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.ExportDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;

import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class UploadOnlineBookTask extends SwingTask<Void, Void> {
	
	private final HttpMessenger messenger;
	
	private final URL destination;
	
	private final Session session;
	
	private final ExportProperties properties;
	
	public UploadOnlineBookTask(
			HttpMessenger messenger,
			URL destination,
			Session session,
			ExportProperties properties) {
		
		this.messenger = messenger;
		this.destination = destination;
		this.session = session;
		this.properties = properties;
		
	}

	@Override
	protected Void doInBackground()
			throws IOException, NoSuchAlgorithmException, UnknownMessageException {
	
		// Blocks the worker thread until the remote side answers.
		Reply reply = messenger.deliverMessageAndWaitForReply(
				this.destination, new ExportDataStoreRequest(
						this.session.getId(), this.properties));
		
		// Classes are compared exactly, so a subclass of either reply type ends in
		// UnknownMessageException. Throwables.propagate rethrows a runtime exception or error
		// unchanged and wraps a checked one in a RuntimeException.
		if (ExceptionReply.class.equals(reply.getClass())) {
			Throwables.propagate(
					((ExceptionReply)reply).getException());
		} else if (! ExportDataStoreReply.class.equals(reply.getClass())) {
			throw new UnknownMessageException("");
		}
		
		return null;
		
	}

}
