package net.dorvevo.setup.online;

import com.google.common.base.Preconditions;
import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.UnhandledMessageException;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;

/**
 * An AbstractProgressPanelDescriptor for setting up an online book.  This
 * class records resource permissions for each User on the containers where
 * editing is disallowed.  Once the task finishes, the descriptor
 * advances to the finish panel.
 *
 */
public class CreatePermissionsPanelDescriptor extends AbstractProgressPanelDescriptor<Void,Void>
{
	/**
	 * Descriptor identifier
	 */
	public static final String IDENTIFIER = CreatePermissionsPanelDescriptor.class.getName();
	
	private final HttpMessenger messenger;
	private final URL destination;
	
	/**
	 * Creates a new CreatePermissionsPanelDescriptor
	 * @param panel the CreatePermissionsPanel managed by this descriptor
	 * @param messenger the HttpMessenger to use to deliver messages
	 * @param destination URL to which messages are to be sent
	 */
	protected CreatePermissionsPanelDescriptor(CreatePermissionsPanel panel, HttpMessenger messenger, URL destination)
	{
		super(IDENTIFIER, panel);
		this.messenger = Preconditions.checkNotNull(messenger);
		this.destination = Preconditions.checkNotNull(destination);
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#initTask()
	 */
	@Override
	protected SwingTask<Void,Void> initTask()
	{
		SwingTask<Void,Void> task = null;
		Wizard wizard = getWizard();
		if (wizard != null)
		{
			@SuppressWarnings("unchecked")
			TreeBasedTable<User,BoxContainer,Boolean> permissions =
				(TreeBasedTable<User,BoxContainer,Boolean>)(wizard.getWizardProperty(StartOnlineBookWizard.PERMISSIONS));
			task = new CreatePermissionsTask(messenger, destination, permissions);
		}
		return task;
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#taskStarted(com.cyrolin.dorvevo.event.SwingTask)
	 */
	@Override
	protected void taskStarted(SwingTask<Void,Void> task)
	{
		// This method does not need to perform any action when the task
		// starts.
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#taskFinished(com.cyrolin.dorvevo.wizards2.Wizard, com.cyrolin.dorvevo.event.SwingTask, java.lang.Object)
	 */
	@Override
	protected void taskFinished(Wizard wizard, SwingTask<Void,Void> task, Void value)
	{
		// Any success goes straight to finish, even when no request was sent.
		advanceToNextPanel(FINISH);
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#taskFailed(com.cyrolin.dorvevo.wizards2.Wizard, com.cyrolin.dorvevo.event.SwingTask, java.lang.Throwable)
	 */
	@Override
	protected void taskFailed(Wizard wizard, SwingTask<Void,Void> task, Throwable cause)
	{
		// Every failure gets the same message; no recovery panel is set.
		wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
		wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
				"There was an error while communicating with the server."
				+ "  Try again later or contact technical support for assistance.");
		advanceToNextPanel(ErrorPanelDescriptor.IDENTIFIER);
	}
	
	private static class CreatePermissionsTask extends SwingTask<Void,Void>
	{
		private final HttpMessenger messenger;
		private final URL destination;
		private final TreeBasedTable<User,BoxContainer,Boolean> permissions;
		
		/**
		 * Creates a new CreatePermissionsTask
		 * @param messenger the HttpMessenger to use to deliver messages
		 * @param destination URL to which messages are to be sent
		 * @param permissions the table of whether each User may edit each
		 * 		BoxContainer
		 */
		public CreatePermissionsTask(HttpMessenger messenger, URL destination,
				TreeBasedTable<User,BoxContainer,Boolean> permissions)
		{
			this.messenger = messenger;
			this.destination = destination;
			this.permissions = permissions;
		}

		/* (non-Javadoc)
		 * @see com.cyrolin.dorvevo.event.SwingTask#doInBackground()
		 */
		@Override
		protected Void doInBackground()
			throws Exception
		{
			// Counts only the false cells, because only those send a request. Each request then
			// adds 1/steps. For example, with 3 false cells in a 4x5 table the progress goes 1/3,
			// 2/3, 1.0.
			float steps = 0;
			for (Boolean b : permissions.values())
			{
				if (!b)
				{
					// When there are no false cells, steps stays 0. Progress is then never set, so
					// no division by zero occurs.
					steps++;
				}
			}
			float step = 0;
			for (User user : permissions.rowKeySet())
			{
				for (BoxContainer container : permissions.columnKeySet())
				{
					// The table may be sparse. A user/container pair with no cell returns null and
					// is skipped like an allowed one.
					Boolean allowEditing = permissions.get(user, container);
					// Nothing is recorded for resources where editing
					// permission is allowed.  Only those containers where
					// editing is disallowed require an entry.
					if (allowEditing != null && !allowEditing.booleanValue())
					{
						// The flag passed is always false here, since only disallowed cells reach
						// this point.
						ResourcePermissions resPermissions =
							new ResourcePermissions(container.getHandle(), user, allowEditing.booleanValue());
						PutResourcePermissionsRequest request = new PutResourcePermissionsRequest(resPermissions);
						// Requests are sent one at a time. A failure stops the loop, and the
						// entries already sent stay recorded.
						sendMessageAndWaitForReply(
								request, PutResourcePermissionsReply.class);
						step++;
						setProgress(step / steps);
					}
				}
			}
			return null;
		}
		
		/**
		 * Sends the given message to the destination URL and waits for the reply.
		 * If an ExceptionReply is received, the method will throw the Exception
		 * stored.  If a Reply of a different type is received, an
		 * UnhandledMessageException will be thrown.
		 * @param <T> the type of the expected reply
		 * @param message the Message to send to the server
		 * @param expectedReply the Class object for the expected Reply
		 * @return the Reply received from the server
		 * @throws UnhandledMessageException if the reply is not an
		 * 		ExceptionReply but is also not the expected class
		 * @throws Exception if the reply is an ExceptionReply that wraps
		 * 		an exception not listed above
		 */
		protected <T extends Reply> T sendMessageAndWaitForReply(Message message, Class<T> expectedReply)
			throws Exception
		{
			Preconditions.checkNotNull(message);
			Preconditions.checkNotNull(expectedReply);
			Reply reply = messenger.deliverMessageAndWaitForReply(destination, message);
			Class<?> replyClass = reply.getClass();
			// The reply class must match exactly, so a subclass of the expected reply becomes an
			// UnhandledMessageException. This is what makes the unchecked cast below hold.
			if (expectedReply.equals(replyClass))
			{
				return (T)reply;
			}
			else if (ExceptionReply.class.equals(replyClass))
			{
				// The exception wrapped by the server is rethrown unchanged to the task.
				throw ((ExceptionReply)reply).getException();
			}
			else
			{
				throw new UnhandledMessageException("Received unexpected reply " + replyClass.getName());
			}
		}
	}
}
