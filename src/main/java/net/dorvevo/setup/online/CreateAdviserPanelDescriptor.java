package net.dorvevo.setup.online;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.InvalidPasswordException;
import com.cyrolin.dorvevo.exception.InvalidUsernameException;
import com.cyrolin.dorvevo.exception.UnhandledMessageException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.HttpCache;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserReply;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.FindUserReply;
import com.cyrolin.dorvevo.storage.remote.message.FindUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.InternetAddress;

/**
 * An AbstractProgressPanelDescriptor that creates a new Adviser User
 * object either based on supplied properties or with the provided
 * authentication information.
 * <p />
 * The descriptor retrieves several properties from the Wizard,
 * most notably whether the online account exists or is to be created.  If an
 * account(user) already exists, it is looked up with the given password;
 * otherwise a new account is created.  In both cases the account is then
 * granted full permissions on the Data Store.
 * <p />
 * The initial configuration of the Data Store is obtained from the
 * {@link YearbookProperties} stored therein.  If the Brand is DORVEVO and the
 * book has a custom Cover Plan, then the user is asked to select a Cover Plan.
 * Otherwise, the next panel is the one where portrait text
 * preferences are collected.
 *
 */
public class CreateAdviserPanelDescriptor extends AbstractProgressPanelDescriptor<HttpDataStore,Void>
{
	/**
	 * Descriptor identifier
	 */
	public static final String IDENTIFIER = CreateAdviserPanelDescriptor.class.getName();
	
	private final ApplicationSettings settings;
	private final Brand brand;
	private final HttpMessengerSupplier messengerSupplier;
	private final URL destination;
	
	/**
	 * Creates a new CreateAdviserPanelDescriptor
	 * @param panel the CreateAdviserPanel to be displayed
	 * @param settings the ApplicationSettings to be used
	 * @param brand the Brand of the customer
	 * @param messengerSupplier the HttpMessengerSupplier to use in retrieving
	 * 		remote messages
	 * @param destination URL to which messages are to be sent
	 */
	protected CreateAdviserPanelDescriptor(CreateAdviserPanel panel, ApplicationSettings settings, Brand brand,
			HttpMessengerSupplier messengerSupplier, URL destination)
	{
		// Null arguments fail here, at construction, rather than later on the background thread or
		// when messages are sent.
		super(IDENTIFIER, panel);
		this.settings = Preconditions.checkNotNull(settings);
		this.brand = Preconditions.checkNotNull(brand);
		this.messengerSupplier = Preconditions.checkNotNull(messengerSupplier);
		this.destination = Preconditions.checkNotNull(destination);
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#initTask()
	 */
	@Override
	protected SwingTask<HttpDataStore, Void> initTask()
	{
		// Stays null when there is no wizard, so no task is created.
		SwingTask<HttpDataStore,Void> task = null;
		Wizard wizard = getWizard();
		if (wizard != null)
		{
			DataStoreHandle handle = (DataStoreHandle)(wizard.getWizardProperty(StartOnlineBookWizard.DATA_STORE_HANDLE));
			Boolean adviserExists = (Boolean)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_EXISTS));
			String username = (String)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_USERNAME));
			String password = (String)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_PASSWORD));
			String first = (String)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_FIRST_NAME));
			String last = (String)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_LAST_NAME));
			InternetAddress email = (InternetAddress)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_EMAIL_ADDRESS));
			task = new CreateAdviserTask(settings, messengerSupplier, destination,
					handle, adviserExists, username, password, first, last, email);
		}
		return task;
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#taskStarted(com.cyrolin.dorvevo.event.SwingTask)
	 */
	@Override
	protected void taskStarted(SwingTask<HttpDataStore,Void> task)
	{
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#taskFinished(com.cyrolin.dorvevo.wizards2.Wizard, com.cyrolin.dorvevo.event.SwingTask, java.lang.Object)
	 */
	@Override
	protected void taskFinished(Wizard wizard, SwingTask<HttpDataStore,Void> task, HttpDataStore value)
	{
		if (wizard != null)
		{
			wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE, value);
			// getOnlyElement throws if the data store holds no YearbookProperties or more than
			// one. The DATA_STORE property is already set at that point.
			YearbookProperties yearbook = Iterables.getOnlyElement(value.list(YearbookProperties.class));
			CoverPlan plan = yearbook.getCoverPlan();
			// The cover plan panel is shown only for the DORVEVO brand with one of the two custom
			// plans. Every other brand or plan goes straight to portrait text options.
			if (Brand.DORVEVO.equals(brand)
					&& (CoverPlan.DORVEVO_CUSTOM.equals(plan) || CoverPlan.OTHER_CUSTOM.equals(plan)))
			{
				advanceToNextPanel(CustomCoverPlanPanelDescriptor.IDENTIFIER);
			}
			else
			{
				advanceToNextPanel(EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor#taskFailed(com.cyrolin.dorvevo.wizards2.Wizard, com.cyrolin.dorvevo.event.SwingTask, java.lang.Throwable)
	 */
	@Override
	protected void taskFailed(Wizard wizard, SwingTask<HttpDataStore,Void> task, Throwable cause)
	{
		if (wizard != null)
		{
			String username = (String)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_USERNAME));
			Boolean adviserExists = (Boolean)(wizard.getWizardProperty(StartOnlineBookWizard.ADVISER_EXISTS));
			Class<?> causeClass = cause.getClass();
			// Only one level of ExecutionException is unwrapped, and classes are compared exactly.
			// A subclass of InvalidUsernameException or InvalidPasswordException therefore gets
			// the generic server message.
			if (ExecutionException.class.equals(causeClass))
			{
				cause = cause.getCause();
				causeClass = cause.getClass();
			}
			String message = null;
			// InvalidUsernameException means different things in each mode. In lookup mode the
			// account was not found; in create mode the name is already taken. Both send the user
			// back to AdviserCreationPanelDescriptor.
			if (InvalidUsernameException.class.equals(causeClass))
			{
				wizard.setWizardProperty(ErrorPanelDescriptor.RECOVERY_PANEL_DESCRIPTOR,
						AdviserCreationPanelDescriptor.IDENTIFIER);
				if (adviserExists)
				{
					message = "The account \"" + username + "\" could not be found."
							+ " Double-check the spelling and try again.";
				}
				else
				{
					message = "The user name \"" + username + "\" is already being used."
							+ "  Please select another name.";
				}
			}
			else if (InvalidPasswordException.class.equals(causeClass))
			{
				wizard.setWizardProperty(ErrorPanelDescriptor.RECOVERY_PANEL_DESCRIPTOR,
						AdviserCreationPanelDescriptor.IDENTIFIER);
				message = "The password entered for \"" + username + "\" is not correct."
						+ " Double-check the spelling and try again.";
			}
			else
			{
				// Any other cause, including UnhandledMessageException and cache or network
				// failures, shows this message. No recovery panel is set for it here.
				message = "There was an error while communicating with the server."
						+ " Try again later or contact technical support for assistance.";
			}
			// The unwrapped cause is stored, not the ExecutionException, so the error panel sees
			// the server's exception.
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, message);
			advanceToNextPanel(ErrorPanelDescriptor.IDENTIFIER);
		}
	}

	/**
	 * An inner class providing the background processing necessary to set up
	 * the Adviser account.
	 *
	 */
	private static class CreateAdviserTask extends SwingTask<HttpDataStore,Void>
	{
		private final ApplicationSettings appSettings;
		private final HttpMessengerSupplier supplier;
		private final URL destination;
		private final DataStoreHandle handle;
		private final boolean adviserExists;
		private final String username;
		private final String password;
		private final String first;
		private final String last;
		private final InternetAddress address;
		private final Logger logger;
		
		/**
		 * Creates a new CreateAdviserTask
		 * @param settings the ApplicationSettings being used
		 * @param supplier the HttpMessengerSupplier to use in retrieving
		 * 		remote messages
		 * @param destination URL to which messages are to be sent
		 * @param handle the DataStoreHandle associated with the
		 * 		online book
		 * @param adviserExists true if the adviser account logging in already
		 * 		exists; false if this is a new account
		 * @param username the username of the Adviser
		 * @param password the password of the Adviser
		 * @param first the user's given name
		 * @param last the user's surname
		 * @param address the user's InternetAddress
		 */
		public CreateAdviserTask(ApplicationSettings settings, HttpMessengerSupplier supplier, URL destination,
				DataStoreHandle handle, boolean adviserExists, String username, String password,
				String first, String last, InternetAddress address)
		{
			this.appSettings = settings;
			this.supplier = supplier;
			this.destination = destination;
			this.handle = handle;
			this.adviserExists = adviserExists;
			this.username = username;
			this.password = password;
			this.first = first;
			this.last = last;
			this.address = address;
			logger = Logger.getLogger(this.getClass().getName());
		}

		/* (non-Javadoc)
		 * @see com.cyrolin.dorvevo.event.SwingTask#doInBackground()
		 */
		@Override
		protected HttpDataStore doInBackground()
			throws InvalidUsernameException, InvalidPasswordException, Exception
		{
			// The account and its permissions are set up before the HttpDataStore is built. A
			// failure in any of the three requests leaves no data store to hand back.
			setupAdviser(supplier.newMessenger());
			// A cache that cannot be built is logged and left null, and the data store is still
			// created without it. Only IllegalArgumentException and NullPointerException are
			// absorbed; other failures end the task.
			HttpCache cache = null;
			try
			{
				cache = new HttpCache(appSettings.getUserCacheDirectory(true));
			}
			catch (IllegalArgumentException e)
			{
				logger.log(Level.WARNING,"Failed to initialize attachment cache",e);
			}
			catch (NullPointerException e)
			{
				logger.log(Level.WARNING,"Failed to initialize attachment cache",e);
			}
			// The store is opened with the same username and password that were just used to find
			// or create the account.
			return new HttpDataStore(destination, handle, username, password, supplier, cache);
		}
		
		

		/**
		 * Sets up the Adviser Account depending on whether it already exists,
		 * then adds the correct permissions
		 * @param messenger the HttpMessenger to be used in sending messages
		 * @throws InvalidUsernameException if there is a problem with the
		 * 		selected User Name
		 * @throws InvalidPasswordException if the incorrect password is supplied
		 * @throws Exception if the reply is an ExceptionReply that wraps a
		 * 		different Exception
		 */
		private void setupAdviser(HttpMessenger messenger)
			throws InvalidUsernameException, InvalidPasswordException, Exception
		{
			User user = null;
			if (adviserExists)
			{
				user = findUser(messenger, username, password);
			}
			else
			{
				user = createUser(messenger, username, password, first, last,
						address);
			}
			// The granted permissions are the same whether the account was found or created; all
			// four flags are true.
			DataStorePermissions permissions = new DataStorePermissions(
					handle, user, true, true, true, true);
			addPermissions(messenger, permissions);
		}
		
		/**
		 * Creates a new User and returns it
		 * @param messenger the HttpMessenger to be used in sending messages
		 * @param username the username of the Adviser
		 * @param password the password of the Adviser
		 * @param email the user's InternetAddress
		 * @return the newly created User
		 * @throws InvalidUsernameException if there is a problem with the
		 * 		selected User Name
		 * @throws Exception if the reply is an ExceptionReply that wraps
		 * 		an exception not listed
		 */
		private User createUser(HttpMessenger messenger, String username, String password, String firstName,
				String lastName, InternetAddress email)
			throws InvalidUsernameException, Exception
		{
			// Only the create path sends the names and email address; the lookup path sends the
			// username and password alone.
			CreateUserRequest request = new CreateUserRequest(username, password,
					firstName, lastName, email);
			CreateUserReply reply = sendMessageAndWaitForReply(messenger, request,
					CreateUserReply.class);
			return reply.getUser();
		}
		
		/**
		 * Returns the User corresponding to this username
		 * @param messenger the HttpMessenger to be used in sending messages
		 * @param username the username of the Adviser
		 * @param password the password of the Adviser
		 * @return the found User
		 * @throws InvalidUsernameException if there is a problem with the
		 * 		selected User Name
		 * @throws InvalidPasswordException if the incorrect password is supplied
		 * @throws Exception if the reply is an ExceptionReply that wraps
		 * 		an exception not listed
		 */
		private User findUser(HttpMessenger messenger, String username, String password)
			throws InvalidUsernameException, InvalidPasswordException, Exception
		{
			FindUserRequest request = new FindUserRequest(username, password);
			FindUserReply reply = sendMessageAndWaitForReply(messenger, request,
					FindUserReply.class);
			return reply.getUser();
		}
		
		/**
		 * Adds the given DataStorePermissions
		 * @param messenger the HttpMessenger to be used in sending messages
		 * @param permissions the DataStorePermissions to be added
		 * @throws Exception if the reply is an ExceptionReply that wraps
		 * 		an exception not listed
		 */
		private void addPermissions(HttpMessenger messenger, DataStorePermissions permissions)
			throws Exception
		{
			PutDataStorePermissionsRequest request = new PutDataStorePermissionsRequest(permissions);
			sendMessageAndWaitForReply(messenger, request,
					PutDataStorePermissionsReply.class);
		}
		
		/**
		 * Sends the given message to the destination URL and waits for the reply.
		 * If an ExceptionReply is received, the method will throw the Exception
		 * stored.  If a Reply of a different type is received, an
		 * UnhandledMessageException will be thrown.
		 * @param <T> the type of the expected reply
		 * @param messenger the HttpMessenger to be used in sending messages
		 * @param message the Message to send to the server
		 * @param expectedReply the Class object for the expected Reply
		 * @return the Reply received from the server
		 * @throws UnhandledMessageException if the reply is not an
		 * 		ExceptionReply but is also not the expected class
		 * @throws Exception if the reply is an ExceptionReply that wraps
		 * 		an exception not listed above
		 */
		protected <T extends Reply> T sendMessageAndWaitForReply(HttpMessenger messenger,
				Message message, Class<T> expectedReply)
			throws Exception
		{
			Preconditions.checkNotNull(message);
			Preconditions.checkNotNull(expectedReply);
			Reply reply = messenger.deliverMessageAndWaitForReply(destination, message);
			Class<?> replyClass = reply.getClass();
			// The reply class must match exactly, so a subclass of the expected reply is treated
			// as unexpected. This exact match is also what makes the unchecked cast below hold.
			if (expectedReply.equals(replyClass))
			{
				return (T)reply;
			}
			else if (ExceptionReply.class.equals(replyClass))
			{
				// The server's own exception, for example InvalidUsernameException, is rethrown as
				// is. That is how taskFailed can tell the cases apart.
				throw ((ExceptionReply)reply).getException();
			}
			else
			{
				throw new UnhandledMessageException("Received unexpected reply " + replyClass.getName());
			}
		}
	}
}
