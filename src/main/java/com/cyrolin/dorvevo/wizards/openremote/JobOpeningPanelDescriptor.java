/*
 * Opens the chosen remote book as the wizard's last step: when the page appears it starts a
 * background task that builds an HttpDataStore for the handle in the "selected_data_store"
 * property, using the stored username and password. The task warns about artwork libraries the
 * book needs that are not loaded, registers the store with the DataStoreManager and makes it the
 * application's current store. taskFinished then points the wizard at FINISH on success, or at the
 * error page with the failure stored under "error", and asks the controller to advance.
 */
package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.remote.HttpCache;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class JobOpeningPanelDescriptor extends WizardPanelDescriptor 
implements TaskLifeCycleListener {
	public static final Object IDENTIFIER = JobOpeningPanelDescriptor.class.getName();
	public static final String PROGRESS_PANEL_HEADER = "Opening Book";
	public static final String PROGRESS_PANEL_DESCRIPTION = "";
	public static final String PROGRESS_PANEL_FOOTER = "";

	private final WizardProgressPanel wizardProgressPanel;
	private final HttpMessengerSupplier httpMessengerSupplier;
	private final ApplicationSettings appSettings;
	private final DialogServices dServices;
	private final DataStoreManager dsManager;
	private final ApplicationModel appModel;
	/**
	 * Assigned in displayingPanel and read by taskFinished.
	 */
	private MonitoredFutureTask<HttpDataStore> future;
	/**
	 * Null until taskFinished picks FINISH or the error page.
	 */
	private Object nextPanelDescriptor = null;

	public JobOpeningPanelDescriptor(WizardProgressPanel wizardProgressPanel,
			HttpMessengerSupplier httpMessengerSupplier,
			ApplicationSettings appSettings,
			DialogServices dServices,
			DataStoreManager dsManager,
			ApplicationModel appModel) {
		this.wizardProgressPanel = wizardProgressPanel;
		this.httpMessengerSupplier = httpMessengerSupplier;
		this.appSettings = appSettings;
		this.dServices = dServices;
		this.dsManager = dsManager;
		this.appModel = appModel;
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(wizardProgressPanel);
	}

	@Override
    public Object getNextPanelDescriptor() {
		return nextPanelDescriptor;
    }

	@Override
    public Object getBackPanelDescriptor() {
		return LoginPanelDescriptor.IDENTIFIER;
    }

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();

		if (wizard != null) {
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(false);
			wizard.setCancelButtonEnabled(false);
		}
	}

	@Override
	public void displayingPanel() {
		Wizard wizard = getWizard();

		if (wizard != null) {
			String username = (String) wizard.getWizardProperty("username");
			String password = (String) wizard.getWizardProperty("password");
			DataStoreHandle selected = (DataStoreHandle) wizard.getWizardProperty("selected_data_store");

			future = wizardProgressPanel.setTask(new OpenRemoteDataStoreCallable(
					selected,
					username,
					password,
					httpMessengerSupplier,
					appSettings,
					dServices,
					dsManager,
					appModel));
			// Registered before executeTask starts the work, so the finish and cancel callbacks
			// reach this descriptor.
			future.addTaskLifeCycleListener(this);
			wizardProgressPanel.executeTask();
		}
	}

	public void taskCancelled(TaskProgressEvent event) {
		Wizard wizard = getWizard();

		if (wizard != null) {
			// Cancelling the open closes the wizard outright.
			wizard.getController().closeWizard(1);
		}
	}
	
	public void taskFinished(TaskProgressEvent event) {
		Wizard wizard = getWizard();

		if (wizard != null) {
			HttpDataStore dataStore = null;

			try {
				// An interruption only restarts the wait; an ExecutionException leaves dataStore
				// null.
				while (dataStore == null) {
					try {
						dataStore = future.get();
					}
					catch (InterruptedException iex) {
						// Do nothing, continue waiting...
					}
				}
			}
			catch (ExecutionException ee) {
				ee.getCause().printStackTrace();
				// The cause is what ErrorPanelDescriptor reads back and shows as the problem
				// detail.
				wizard.setWizardProperty("error", ee.getCause());
			}

			// A non-null store means call() has already registered it and made it current, so the
			// wizard can simply finish.
			if (dataStore != null) {
				nextPanelDescriptor = WizardPanelDescriptor.FINISH;
			}
			else {
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}

			wizard.getController().displayNextPanel();
		}
	}

	public void taskPaused(TaskProgressEvent event) {
		// Do nothing.
	}
	public void taskResumed(TaskProgressEvent event) {
		// Do nothing.
	}
	public void taskStarted(TaskProgressEvent event) {
		// Do nothing.
	}
	public void taskUpdated(TaskProgressEvent event) {
		// Do nothing.
	}

	/**
	 * Does the opening work off the event thread. Its constructor prepares the attachment cache,
	 * and call() builds, checks and registers the store.
	 */
	private static class OpenRemoteDataStoreCallable extends MonitoredCallable<HttpDataStore> {
		private final DataStoreHandle dataStoreHandle;
		private final String username;
		private final String password;
		private final HttpMessengerSupplier httpMessengerSupplier;
		private final HttpCache cache;
		private final ApplicationSettings appSettings;
		private final DialogServices dServices;
		private final DataStoreManager dsManager;
		private final ApplicationModel appModel;
		private final Logger logger = Logger.getLogger(JobOpeningPanelDescriptor.class.getName());

		public OpenRemoteDataStoreCallable(DataStoreHandle dataStoreHandle, 
				String username, 
				String password,
				HttpMessengerSupplier httpMessengerSupplier,
				ApplicationSettings appSettings,
				DialogServices dServices,
				DataStoreManager dsManager,
				ApplicationModel appModel) {
			super("Opening Book");
			this.dataStoreHandle = dataStoreHandle;
			this.username = username;
			this.password = password;
			this.httpMessengerSupplier = httpMessengerSupplier;

			// If building the cache throws either caught exception, the failure is logged and null
			// is passed on as the cache instead of failing the task.
			HttpCache cache = null;

			try {
				cache = new HttpCache(appSettings.getUserCacheDirectory(true));
			}
			catch (IllegalArgumentException iex) {
				logger.log(Level.WARNING, "Failed to initialize attachment cache", iex);
			}
			catch (NullPointerException npe) {
				logger.log(Level.WARNING, "Failed to initialize attachment cache", npe);
			}

			this.cache = cache;
			this.appSettings = appSettings;
			this.dServices = dServices;
			this.dsManager = dsManager;
			this.appModel = appModel;
		}

		public HttpDataStore call() {
			fireTaskUpdated("Downloading Page Information...", null, 0, 0, 0);

			HttpDataStore dataStore = new HttpDataStore(
					appSettings.getPublicOnlineServerAddress(), 
					dataStoreHandle, 
					username, 
					password, 
					httpMessengerSupplier, 
					cache);

			// Checked before putDataStore, so the new store is not yet among the manager's stores;
			// getMissingLibraries tests its own handle separately.
			List<DataStoreHandle> missingLibraries = getMissingLibraries(dataStore);

			if (missingLibraries.size() > 0) {
				final StringBuffer sb = new StringBuffer();

				sb.append("The selected book uses artwork libraries that are not\n");
				sb.append("installed on this computer.  Please install the following\n");
				sb.append("libraries:\n\n");

				for (DataStoreHandle missing : missingLibraries) {
					sb.append(missing.getName());
					sb.append("\n");
				}

				// The dialog is posted to the event thread and does not block; opening goes on and
				// succeeds even with libraries missing.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dServices.displayInformationMessageDialog(sb.toString(), 
								"Some Artwork Could Not Be Loaded");
					}
				});
			}

			// Registration and becoming current both happen on the worker thread before the result
			// is returned.
			dsManager.putDataStore(dataStore);
			appModel.setCurrentDataStore(dataStore);
			return dataStore;
		}

		/**
		 * Collects, without duplicates, the handles referenced by the book's resource usages that
		 * match neither a store in the manager nor the book itself. Example: with usages tracking
		 * A, B, B and the book's own handle, and only A loaded, the result is [B].
		 */
		private List<DataStoreHandle> getMissingLibraries(DataStore ds) {
			List<DataStoreHandle> missingLibraries = new LinkedList<DataStoreHandle>();
			Collection<DataStore> dataStores = dsManager.listDataStores();
			boolean foundHandle = false;

			for (ResourceUsage usage : ds.list(ResourceUsage.class)) {
				for (DataStore dataStore : dataStores) {
					if (dataStore.getHandle().equals(usage.getTracked().getDSHandle())) {
						foundHandle = true;
						break;
					}
				}

				// A usage of the book's own resources counts as found even though the book is not
				// registered yet.
				if (!foundHandle && usage.getTracked().getDSHandle().equals(ds.getHandle())) {
					foundHandle = true;
				}

				// The contains check keeps each missing handle once, since many usages can point
				// into the same library.
				if (!foundHandle && !missingLibraries.contains(usage.getTracked().getDSHandle())) {
					missingLibraries.add(usage.getTracked().getDSHandle());
				}

				// Reset so the next usage starts unmatched.
				foundHandle = false;
			}

			return missingLibraries;
		}
	}
}
