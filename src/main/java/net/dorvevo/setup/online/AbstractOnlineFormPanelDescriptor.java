package net.dorvevo.setup.online;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.exception.UnhandledMessageException;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.wizards2.FormPanel;

import java.net.URL;

import net.dorvevo.submission.AbstractFormPanelDescriptor;

/**
 * Base for form panels that exchange messages with the server. The messenger and destination are
 * checked non-null once, at construction.
 */
public abstract class AbstractOnlineFormPanelDescriptor extends AbstractFormPanelDescriptor
{
// START OF DATA FIELDS

	/**
	 * Member data item <code>messenger</code> (type HttpMessenger) - messenger for communicating with the server.
	 */
	protected final HttpMessenger messenger;

	/**
	 * Member data item <code>destination</code> (type URL) - the URL to send messages to.
	 */
	protected final URL destination;

// START OF CONSTRUCTORS

	protected AbstractOnlineFormPanelDescriptor(final String identifier, final FormPanel panel, HttpMessenger messenger, URL destination)
	{
		super(identifier, panel);

		this.messenger = Preconditions.checkNotNull(messenger);
		this.destination = Preconditions.checkNotNull(destination);
	}

// START OF METHODS

	/**
	 * Method <code>sendMessageAndWaitForReply</code> - sends the given message to the server, and waits for a reply. If the reply matches the
	 * expected class, then the reply object is returned. Otherwise, exceptions are thrown to indicate unexpected replies.
	 *
	 * @param message A message.
	 * @param expectedReply The class of the expected reply.
	 * @param <T> The type of the expected reply.
	 * @return The reply, if its class is exactly <code>expectedReply</code>.
	 * @throws Exception the exception carried by an {@link ExceptionReply}, an {@link UnhandledMessageException} for any other reply,
	 *             or any exception raised while delivering the message.
	 */
	protected <T extends Reply> T sendMessageAndWaitForReply(final Message message, final Class<T> expectedReply) throws Exception
	{
		Preconditions.checkNotNull(message);
		Preconditions.checkNotNull(expectedReply);

		// Blocks the calling thread until the server replies.
		Reply reply = messenger.deliverMessageAndWaitForReply(destination, message);

		Class<?> replyClass = reply.getClass();

		// The reply class must match exactly; a subclass of expectedReply is not accepted and
		// leads to UnhandledMessageException. An ExceptionReply is not returned: the exception it
		// carries is rethrown.
		if (expectedReply.equals(replyClass))
			return (T) reply;
		else if (ExceptionReply.class.equals(replyClass))
			throw ((ExceptionReply) reply).getException();
		else
			throw new UnhandledMessageException("Received unexpected reply " + replyClass.getName());
	}
}
