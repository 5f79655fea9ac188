package com.cyrolin.dorvevo.storage.remote;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ByteArrayMessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.FileMessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.MessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.MultipartMessage;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HttpMessenger sends and receives REST/JSON messages to and from a remote
 * storage location.
 * 
 */
public class HttpMessenger {

	/**
	 * Used to deliver the messages passed into this messenger.
	 */
	private final DefaultHttpClient client;

	/**
	 * A collection of supported messages and their JSON converters.
	 */
	private final JSONMessageConverterService messageConverters;

	/**
	 * A lock used to ensure only one thread at a time is using this messenger's
	 * {@link #client}; use of a lock here is similar to using a connection
	 * pool by preventing the sharing of a connection.
	 */
	private final ReentrantLock clientLock;

	/**
	 * Constructs a messenger, leveraging the DefaultHttpClient and JSON
	 * converter service to do the heavy lifting.
	 * 
	 * @param client
	 *            the HTTP client that will deliver the messages.
	 * @param messageConverters
	 *            a collection of JSON converters and their associated messages.
	 */
	public HttpMessenger(DefaultHttpClient client, JSONMessageConverterService messageConverters) {
		// Fair ordering hands the client to waiting threads in arrival order, so a steady stream
		// of requests cannot starve one caller.
		this.clientLock = new ReentrantLock(true);
		this.pcs = new PropertyChangeSupport(this);
		// One worker thread delivers BYTES_SENT events in the order they were queued. Listeners
		// are called on that thread, not on the uploading one.
		this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		this.client = Preconditions.checkNotNull(client);
		this.messageConverters = Preconditions.checkNotNull(messageConverters);
	}

	/**
	 * Property listener support.
	 */
	private final PropertyChangeSupport pcs;

	/**
	 * Adds <b>listener</b> as a listener for all properties.
	 * 
	 * @param listener
	 *            an instance of PropertyChangeListener that should be notified
	 *            when a property has changed.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Adds <b>listener</b> as a property listener for <b>propertyName</b>.
	 * 
	 * @param propertyName
	 *            the name of the property of interest.
	 * @param listener
	 *            an instance of PropertyChangeListener that should be notified
	 *            when <b>propertyName</b> has changed.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a property change listener.
	 * 
	 * @param listener
	 *            the property change listener that should be removed.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a property change listener.
	 * 
	 * @param propertyName
	 *            the name of the property associated with <b>listener</b>.
	 * @param listener
	 *            the property change listener that should be removed.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Sends <b>message</b> to <b>destination</b> and waits for a reply.
	 * 
	 * @param destination
	 *            a URL that represents where <b>message</b> should be sent.
	 * @param message
	 *            an instance of Message that represents the message to
	 *            deliver.
	 * 
	 * @return an instance of Reply that represents the response
	 *         from the remote storage location.
	 * 
	 * @throws UnknownMessageException
	 *             if no converter exists for the message or the reply.
	 * @throws ClientProtocolException
	 *             if the HTTP connection fails for some reason.
	 * @throws IOException
	 *             if the HTTP connection fails for some reason.
	 */
	public Reply deliverMessageAndWaitForReply(URL destination, Message message)
			throws UnknownMessageException, ClientProtocolException, IOException {
		Reply reply = null;
		// Dispatch is on the runtime type: multipart messages go out as multipart/form-data with
		// their attachments, and all others as a URL-encoded form.
		if (message instanceof MultipartMessage) {
			reply = executePostMethodAndWaitForReply(buildMultipartPostMethod(destination,
					(MultipartMessage) message));
		} else {
			reply = executePostMethodAndWaitForReply(buildSimplePostMethod(destination, message));
		}
		return reply;
	}

	/**
	 * Sends <b>message</b> to <b>destination</b> and waits for a reply.
	 * 
	 * @param destination
	 *            a URL that represents where <b>message</b> should be sent.
	 * @param message
	 *            an instance of Message that represents the message to
	 *            deliver.
	 * 
	 * @return a byte array that holds the replying entity.
	 * 
	 * @throws UnknownMessageException
	 *             if no converter exists for the message.
	 * @throws ClientProtocolException
	 *             if the HTTP connection fails for some reason.
	 * @throws IOException
	 *             if the HTTP connection fails for some reason.
	 */
	public byte[] deliverMessageAndWaitForBytes(URL destination, Message message)
			throws UnknownMessageException, ClientProtocolException, IOException {
		byte[] bytes = null;
		// This uses the same dispatch as deliverMessageAndWaitForReply, but the response body is
		// returned undecoded.
		if (message instanceof MultipartMessage) {
			bytes = executePostMethodAndWaitForBytes(buildMultipartPostMethod(destination,
					(MultipartMessage) message));
		} else {
			bytes = executePostMethodAndWaitForBytes(buildSimplePostMethod(destination, message));
		}
		return bytes;
	}

	/**
	 * Performs cleanup duties, releasing all threads and resources that this
	 * instance of HttpMessenger might use. Once this method is called it should
	 * be considered unusable.
	 */
	public void shutdown() {
		/*
		 * Attempt to obtain the instance lock; this will block until any thread
		 * that is currently using the client is finished using it.
		 */
		clientLock.lock();
		try {
			// shutdownNow discards BYTES_SENT events still queued, so listeners may never see the
			// final total.
			this.executor.shutdownNow();
			// The connection manager is closed while the lock is held, so no request is mid-flight
			// when its connections are released.
			client.getConnectionManager().shutdown();
		} finally {
			/*
			 * Unlock the DefaultHttpClient instance to prevent any thread from
			 * waiting longer than necessary.
			 */
			clientLock.unlock();
		}
	}

	/**
	 * Constructs a simple POST method that can be used to deliver
	 * <b>message</b> to <b>destination</b>; <b>message</b> is converted into
	 * a JSON string and sent as the URL encoded "request" parameter. Messages
	 * that are devoid of a converter will throw an exception.
	 * 
	 * @param destination
	 *            the location that the post method should be pointed at.
	 * @param message
	 *            the message that the post method should carry to the
	 *            destination.
	 * 
	 * @return an instance of HttpPost that can be used to deliver
	 *         <b>message</b>.
	 * 
	 * @throws UnknownMessageException
	 *             if the converter for <b>message</b> could not be found;
	 * @throws UnsupportedEncodingException
	 *             if the encoding of message is not supported.
	 */
	private <T extends Message> HttpPost buildSimplePostMethod(URL destination, T message)
			throws UnknownMessageException, UnsupportedEncodingException {
		JSONConverter<T> converter = messageConverters.getMessageConverter(message);
		if (converter != null) {

			/*
			 * Create a URL encoded HTTP string (i.e. name=value)
			 */
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			// The whole message travels as the single form field "request", whose value is the
			// converter's JSON string.
			postParams.add(new BasicNameValuePair("request", converter.buildString(message)));

			// displayName() yields "UTF-8", which every JVM supports, so the declared
			// UnsupportedEncodingException does not arise for this charset.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, Charsets.UTF_8.displayName());

			HttpPost post = new HttpPost(destination.toExternalForm());
			post.setEntity(entity);

			return post;
		} else {
			throw new UnknownMessageException(String.format("No converter is available for \"%s\"",
					message.getClass().getName()));
		}
	}

	/**
	 * Builds a multipart POST whose first part, "request", carries the message as UTF-8 JSON. It
	 * is followed by one part per attachment, named by the attachment's id. Throws
	 * UnknownMessageException when the message type has no converter.
	 */
	private <T extends MultipartMessage> HttpPost buildMultipartPostMethod(URL destination, T message)
			throws UnsupportedEncodingException, UnknownMessageException {
		JSONConverter<T> converter = messageConverters.getMessageConverter(message);
		if (converter != null) {

			/*
			 * The multipart entity is responsible for sending the JSON request
			 * and all of the attached files; the entity naturally does not
			 * track how much data is being sent (total or real-time), so a set
			 * of CountingXXXBody classes is used to track this.
			 */
			MultipartEntity entity = new MultipartEntity();

			entity.addPart("request", new StringBody(converter.buildString(message), Charsets.UTF_8));
			for (MessageAttachment attachment : message.getAttachments()) {
				// This is an exact class comparison, not instanceof. A subclass of
				// FileMessageAttachment or ByteArrayMessageAttachment falls through to the plain
				// InputStreamBody branch and reports no progress.
				if (FileMessageAttachment.class.equals(attachment.getClass())) {
					entity.addPart(attachment.getId(), new CountingFileBody(
							((FileMessageAttachment) attachment).getFile()));
				} else if (ByteArrayMessageAttachment.class.equals(attachment.getClass())) {
					entity.addPart(attachment.getId(), new CountingByteArrayBody(
							((ByteArrayMessageAttachment) attachment).getBytes(), attachment.getId()));
				} else {
					// Stream attachments are sent without counting, so they never raise BYTES_SENT
					// events.
					entity.addPart(attachment.getId(), new InputStreamBody(attachment.getInput(),
							attachment.getId()));
				}
			}

			HttpPost post = new HttpPost(destination.toExternalForm());
			post.setEntity(entity);

			return post;
		} else {
			throw new UnknownMessageException(String.format("No converter is available for \"%s\"",
					message.getClass().getName()));
		}
	}

	/**
	 * Executes a POST method and waits for the reply.
	 * 
	 * @param post
	 *            an instance of {@link HttpPost} that represents the message to
	 *            send.
	 * 
	 * @return an instance of Reply that represents the servlet
	 *         response.
	 * 
	 * @throws ClientProtocolException
	 *             if the HTTP connection fails for some reason.
	 * @throws IOException
	 *             if the HTTP connection fails for some reason.
	 * @throws UnknownMessageException
	 *             if the response could not be decoded.
	 */
	private Reply executePostMethodAndWaitForReply(HttpPost post) throws ClientProtocolException,
			IOException, UnknownMessageException {
		// The lock is held for the entire exchange, upload included. This is what lets the single
		// bytesSent counter belong to one message at a time.
		clientLock.lock();
		try {
			// BasicResponseHandler throws HttpResponseException for status 300 and above, and
			// otherwise returns the body as a string.
			String responseBody = client.execute(post, new BasicResponseHandler());
			// The converter is looked up from the response body itself, not from the type of the
			// request.
			JSONConverter<? extends Message> converter = messageConverters.getMessageConverter(responseBody);
			if (converter == null) {
				throw new UnknownMessageException(String.format(
						"No decoder was available for \"%s\"", responseBody));
			}
			Message message = converter.buildObject(responseBody);

			//
			// The response must decode to a Reply instance.
			//
			if (message instanceof Reply) {
				return (Reply) message;
			}
			throw new UnknownMessageException(String.format(
					"Received \"%s\" from server.  Expected instance if Reply.",
					message.getClass().getName()));
		} finally {
			/*
			 * Reset the sent byte counter for the next message and release
			 * the client.
			 */
			bytesSent.set(0);
			// The counter is reset before the lock is released, so the next holder always starts
			// from zero, even after a failed upload.
			clientLock.unlock();
		}
	}

	/**
	 * Executes a POST method and returns the reply, in the form of a byte
	 * array.
	 * 
	 * @param post
	 *            an instance of {@link HttpPost} that represents the message to
	 *            send.
	 * 
	 * @return a byte array that represents the replying entity.
	 * 
	 * @throws ClientProtocolException
	 *             if the HTTP connection fails for some reason.
	 * @throws IOException
	 *             if the HTTP connection fails for some reason.
	 */
	private byte[] executePostMethodAndWaitForBytes(HttpPost post) throws ClientProtocolException,
			IOException {
		return executePostMethodAndWaitForResponse(post, new ByteArrayResponseHandler());
	}

	/**
	 * Attempts to execute <b>post</b> and returns the replying entity.
	 * 
	 * @param post
	 *            the HTTP post to send.
	 * @param responseHandler
	 *            the handler that processes the response.
	 * 
	 * @return the handled response object.
	 * 
	 * @throws ClientProtocolException
	 *             if the HTTP connection fails for some reason.
	 * @throws IOException
	 *             if the HTTP connection fails for some reason.
	 */
	private <T> T executePostMethodAndWaitForResponse(HttpPost post,
			ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		clientLock.lock();
		try {
			return client.execute(post, responseHandler);
		} finally {
			/*
			 * Reset the sent byte counter for the next message and release
			 * the client.
			 */
			bytesSent.set(0);
			// This keeps the same reset-then-release order as executePostMethodAndWaitForReply.
			clientLock.unlock();
		}
	}

	/**
	 * ByteArrayResponseHandler implements {@link ResponseHandler} and
	 * extracts an entity's contents into <tt>byte[]</tt> form.
	 */
	private static final class ByteArrayResponseHandler implements ResponseHandler<byte[]> {

		/**
		 * {@inheritDoc}
		 * 
		 * @see ResponseHandler#handleResponse(HttpResponse)
		 */
		@Override
		public byte[] handleResponse(final HttpResponse response) throws ClientProtocolException,
				IOException {
			StatusLine statusLine = response.getStatusLine();
			// Any status of 300 or above, unfollowed redirects included, becomes an
			// HttpResponseException carrying the code and reason phrase.
			if (statusLine.getStatusCode() >= 300) {
				throw new HttpResponseException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}

			HttpEntity entity = response.getEntity();
			// A response without an entity, such as 204, yields null rather than an empty array.
			return (entity != null) ? EntityUtils.toByteArray(entity) : null;
		}
	}

	/**
	 * BYTES_SENT is the property change property that is fired while file and
	 * byte array attachments are written and reports the number of bytes sent
	 * to the remote machine.
	 */
	public final static String BYTES_SENT = HttpMessenger.class.getName() + ".bytesSent";

	/**
	 * Fires the property change events in order on a single background
	 * thread.
	 */
	private final ThreadPoolExecutor executor;

	/**
	 * Tracks the number of bytes sent for a given HTTP message.
	 */
	private final AtomicLong bytesSent = new AtomicLong();

	/**
	 * A simple extension of {@link FileBody} that can write data and
	 * count the number of bytes as data is sent.
	 */
	private class CountingFileBody extends FileBody {

		/**
		 * The number of bytes to allocate for the buffer used to read and write
		 * data to <tt>out</tt>.
		 */
		private final static int BUFFER_SIZE = 4096;

		/**
		 * Constructs a CountingFileBody instance.
		 * 
		 * @param fileName
		 *            the file to send.
		 */
		public CountingFileBody(File fileName) {
			super(fileName);
		}

		/**
		 * {@inheritDoc} The number of bytes sent is posted to any listeners of
		 * {@link HttpMessenger#BYTES_SENT}.
		 */
		@Override
		public void writeTo(final OutputStream out) throws IOException {
			// checkArgument raises IllegalArgumentException, not NullPointerException, for a null
			// stream.
			Preconditions.checkArgument(out != null, "The output stream may not be null");
			final InputStream in = this.getInputStream();
			try {
				final byte[] buf = new byte[BUFFER_SIZE];
				int r = 0;
				// read returns at least one byte or -1 for a non-empty buffer, so every event's
				// new value is greater than its old one.
				while ((r = in.read(buf)) != -1) {
					out.write(buf, 0, r);
					// getAndAdd returns the total before this chunk: after 4096 bytes, a 1000-byte
					// read yields the event 4096 -> 5096. The total keeps growing across all
					// counted attachments of one message until the request completes.
					long lastSent = bytesSent.getAndAdd(r);
					executor.execute(new RunnablePropertyChange(BYTES_SENT, lastSent,
							bytesSent.get()));
				}
			} finally {
				in.close();
			}
		}
	}

	/**
	 * A simple extension of {@link ByteArrayBody} that can write data and count
	 * the number of bytes as data is sent.
	 */
	private class CountingByteArrayBody extends ByteArrayBody {

		/**
		 * The number of bytes written to <tt>out</tt> at a time.
		 */
		private final static int BUFFER_SIZE = 4096;

		/**
		 * The underlying byte array.
		 */
		private final byte[] data;

		/**
		 * Constructs a CountingByteArrayBody instance.
		 * 
		 * @param data
		 *            the bytes to send.
		 * @param filename
		 *            the file name of the body.
		 */
		public CountingByteArrayBody(byte[] data, String filename) {
			// checkNotNull runs before super, so a null array fails with this message.
			super(Preconditions.checkNotNull(data, "The data argument can not be null"), filename);
			// A reference is kept here because writeTo slices the array itself in BUFFER_SIZE
			// chunks.
			this.data = data;
		}

		/**
		 * {@inheritDoc} The number of bytes sent is posted to any listeners of
		 * {@link HttpMessenger#BYTES_SENT}.
		 */
		@Override
		public void writeTo(final OutputStream out) throws IOException {
			Preconditions.checkArgument(out != null, "The output stream may not be null");

			int startIndex = 0;
			// The do-while writes at least once. An empty array writes zero bytes, and because the
			// old and new values are equal, PropertyChangeSupport fires no event.
			do {
				// For 10,000 bytes, the chunks are 4096, 4096 and 1808.
				int count = Math.min(data.length - startIndex, BUFFER_SIZE);
				out.write(data, startIndex, count);
				long lastSent = bytesSent.getAndAdd(count);
				executor.execute(new RunnablePropertyChange(BYTES_SENT, lastSent,
						bytesSent.get()));
				startIndex += count;
			} while (startIndex < data.length);
		}
	}

	/**
	 * RunnablePropertyChange fires a property change event when it is run;
	 * it is queued on {@link HttpMessenger#executor} so that events are
	 * delivered in order without blocking the upload.
	 */
	private class RunnablePropertyChange implements Runnable {

		/**
		 * The property that has changed.
		 */
		private final String property;

		/**
		 * The property's old value.
		 */
		private final Object oldValue;

		/**
		 * The property's new value.
		 */
		private final Object newValue;

		/**
		 * @param property
		 *            the property that has changed.
		 * @param oldValue
		 *            the property's old value.
		 * @param newValue
		 *            the property's new value.
		 */
		public RunnablePropertyChange(String property, Object oldValue, Object newValue) {
			this.property = property;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// The values were captured when the chunk was written, so resetting the counter after
			// a request cannot alter events still waiting in the queue.
			pcs.firePropertyChange(property, oldValue, newValue);
		}
	}
}
