package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.task.RemoteImportCallable;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;
import com.cyrolin.dorvevo.wizards.openremote.LoginPanelDescriptor;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the wizard panel descriptor used to import the data from a local 
 * data store into the online application.  This panel is displayed with
 * a progress meter, thus it must be setup with a {@link WizardProgressPanel}
 * instance.
 *
 */
public class JobImportPanelDescriptor 
extends WizardPanelDescriptor 
implements TaskLifeCycleListener
{
	/**
	 * The unique identifier for this descriptor.
	 */
	public static final String IDENTIFIER = JobImportPanelDescriptor.class.getName();

	/**
	 * The title of the {@link WizardProgressPanel} instance.
	 */
	public static final String PANEL_TITLE = "Importing Desktop Book";

	/**
	 * The "description" of the {@link WizardProgressPanel} instance.
	 */
	public static final String PANEL_DESCRIPTION = 
			ApplicationProperties.APPLICATION_NAME + 
			" is copying the pages, pictures, and other information from the desktop book.  " + 
			"Please wait.";

	/**
	 * The "footer" of the {@link WizardProgressPanel} instance (e.g., instructions
	 * or notes displayed on the bottom of the panel).
	 */
	public static final String PANEL_FOOTER = "";

	/**
	 * The local data store from which the import is conducted.
	 */
	private final SQLiteDataStore source;

	/**
	 * The settings for this application.
	 */
	private final ApplicationSettings appSettings;

	/**
	 * The object used to send messages to the server.
	 */
	private final HttpMessengerSupplier httpMessengerSupplier;

	/**
	 * The logger for this class.
	 */
	private final Logger logger =
			Logger.getLogger(JobImportPanelDescriptor.class.getName());

	/**
	 * The task used to monitor importing process.
	 */
	private MonitoredFutureTask<DataStore> future;

	/**
	 * The panel descriptor that follows this one (held so that it can be
	 * determined based on the results of the import).
	 */
	private Object nextPanelDescriptor = null;

	/**
	 * Create a new instance of this descriptor.
	 * 
	 * @param panel the panel controlled by this descriptor
	 * @param source the local data store 
	 * @param appSettings the application settings object
	 * @param httpMessengerSupplier the object used to send messages to the server
	 */
	public JobImportPanelDescriptor(
			WizardProgressPanel panel,
			SQLiteDataStore source,
			ApplicationSettings appSettings,
			HttpMessengerSupplier httpMessengerSupplier)
	{
		// super must come first, so the arguments are checked right after it; a null one fails
		// construction rather than the later import.
		super(IDENTIFIER, panel);
		if (source == null)
			throw new NullPointerException("The source argument can not be null.");
		this.source = source;
		if (appSettings == null)
			throw new NullPointerException("The appSettings argument can not be null.");
		this.appSettings = appSettings;
		if (httpMessengerSupplier == null)
			throw new NullPointerException("The httpMessengerSupplier argument can not be null.");
		this.httpMessengerSupplier = httpMessengerSupplier;
	}

	/**
	 * Return the next descriptor (a string defining the name of a wizard
	 * panel descriptor), indicating the identity of the next panel descriptor to
	 * be added into the full wizard.
	 * <p>
	 * If the import is successful, this will return {@link ConclusionPanelDescriptor#IDENTIFIER};
	 * otherwise, this will return {@link ErrorPanelDescriptor#IDENTIFIER}.
	 * 
	 * @return the aforementioned constants
	 */
	@Override
	public Object getNextPanelDescriptor()
	{ return nextPanelDescriptor; }

	/**
	 * Return the back panel descriptor (a string defining the name of a wizard
	 * panel descriptor), indicating the identity of the panel descriptor to
	 * back up to when the Back button is pressed.  Here, this is the login panel.
	 * 
	 * @return the descriptor identifier for the login panel
	 */
	@Override
	public Object getBackPanelDescriptor()
	{ return LoginPanelDescriptor.IDENTIFIER; }

	/**
	 * Notify display of the wizard panel that is to be initiated. Here, all
	 * of the navigation buttons are disabled.
	 */
	@Override
	public void aboutToDisplayPanel()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			// All buttons are off while the import runs, so this panel is left only through
			// taskFinished or taskCancelled.
			w.setBackButtonEnabled(false);
			w.setNextFinishButtonEnabled(false);
			w.setCancelButtonEnabled(false);
		}
	}

	/**
	 * Notify that the wizard panel is being displayed. Here, the import task
	 * is created from the collected wizard properties and started on the
	 * progress panel, with this descriptor listening for its life cycle.
	 */
	@Override
	public void displayingPanel()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			// The job number was stored as an autoboxed int by JobNumberPanelDescriptor when Next
			// left that panel; the cast and unboxing fail if the property is absent.
			int jobId = (Integer)w.getWizardProperty(DesktopToOnlineImportWizard.JOB_NUMBER);
			// Literal keys written by AccountInformationPanelDescriptor; both sides must agree.
			String username = (String)w.getWizardProperty("username");
			String password = (String)w.getWizardProperty("password");
			String dataStoreName = (String)w.getWizardProperty(DesktopToOnlineImportWizard.DATA_STORE_NAME);

			WizardProgressPanel wpp = (WizardProgressPanel)getPanelComponent();
			// A new task is built on every display, replacing any earlier future. The listener is
			// added before executeTask so it is registered before the task can report anything.
			future = wpp.setTask(new RemoteImportCallable(
					source, 
					jobId,
					appSettings.getPublicOnlineServerAddress(),
					httpMessengerSupplier,
					username,
					password,
					dataStoreName,
					appSettings));
			future.addTaskLifeCycleListener(this);

			wpp.executeTask();
		}
	}

	/**
	 * Respond to a task cancellation by closing the wizard.
	 */
	public void taskCancelled(TaskProgressEvent taskProgressEvent)
	{
		Wizard w = getWizard();
		if (w != null)
		{
			// Cancelling the import closes the whole wizard instead of returning to an earlier
			// panel.
			w.getController().closeWizard(1);
		}
	}

	/**
	 * Respond to a task conclusion by determining what the next descriptor should be
	 * based on whether a data store was returned.
	 */
	public void taskFinished(TaskProgressEvent taskProgressEvent)
	{
		DataStore ds = null;
		Exception error = null;
		try
		{
			// Reached once the task has finished, so get yields its data store or throws with its
			// failure.
			while (ds == null)
				ds = future.get();
		}
		catch (InterruptedException ie)
		{
			logger.log(Level.WARNING, "Interrupted while waiting for results.", ie);
			error = ie;
		} 
		catch (ExecutionException ee)
		{
			logger.log(Level.WARNING, "Exception while importing data.", ee);
			// The ExecutionException is kept wrapped; ErrorPanelDescriptor unwraps it to show the
			// cause.
			error = ee;
		}

		Wizard w = getWizard();
		if (w != null)
		{
			// A returned data store wins; an error is only recorded when none came back.
			if (ds != null)
			{
				w.setWizardProperty(DesktopToOnlineImportWizard.ONLINE_DATA_STORE, ds);
				nextPanelDescriptor = ConclusionPanelDescriptor.IDENTIFIER;
			}
			else if (ds == null && error != null)
			{
				w.setWizardProperty("error", error);
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}
			else
			{
				// Neither a store nor an exception breaks the task contract; no property is stored
				// and no next panel is chosen.
				throw new IllegalStateException("One of dataStore or exception must be non-null.");
			}

			// nextPanelDescriptor must be set before this call, since getNextPanelDescriptor
			// returns that field and it stays null until a task finishes.
			w.getController().displayNextPanel();
		}
	}

	@Override
	public void taskPaused(TaskProgressEvent taskProgressEvent) {}

	@Override
	public void taskResumed(TaskProgressEvent taskProgressEvent) {}

	@Override
	public void taskStarted(TaskProgressEvent taskProgressEvent) {}

	@Override
	public void taskUpdated(TaskProgressEvent taskProgressEvent) {}
}
