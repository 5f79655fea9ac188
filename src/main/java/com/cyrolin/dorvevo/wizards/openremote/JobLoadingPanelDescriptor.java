/*
 * Runs the login step of the open-remote wizard: when the page appears it starts a background task
 * that asks the server for the user's data stores, then routes the wizard by the result.
 * displayingPanel builds the task from the "username" and "password" wizard properties and hands
 * it to the progress panel. taskFinished reads the outcome and sets nextPanelDescriptor before
 * asking the controller to advance. One store goes straight to opening it, several go to the
 * selection page, and none or a failure go to the error page with the "error" property set.
 */
package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreListReply;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreListRequest;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class JobLoadingPanelDescriptor extends WizardPanelDescriptor 
implements TaskLifeCycleListener {
	public static final String IDENTIFIER = JobLoadingPanelDescriptor.class.getName();
	public static final String PROGRESS_PANEL_HEADER = "";
	public static final String PROGRESS_PANEL_DESCRIPTION = "";
	public static final String PROGRESS_PANEL_FOOTER = "";

	private final WizardProgressPanel wizardProgressPanel;
	private final URL server;
	private final HttpMessengerSupplier httpMessengerSupplier;
	/**
	 * Assigned in displayingPanel and read back in taskFinished.
	 */
	private MonitoredFutureTask<List<RemoteDataStoreListEntry>> future;
	/**
	 * Chosen by taskFinished; it stays null until the task completes.
	 */
	private Object nextPanelDescriptor = null;

	public JobLoadingPanelDescriptor(WizardProgressPanel wizardProgressPanel,
			URL server,
			HttpMessengerSupplier httpMessengerSupplier) {
		this.wizardProgressPanel = wizardProgressPanel;
		this.server = server;
		this.httpMessengerSupplier = httpMessengerSupplier;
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
			// All buttons are disabled while the request runs; taskFinished or taskCancelled moves
			// the wizard on.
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

			future = wizardProgressPanel.setTask(new DataStoreListCallable(
					server,
					httpMessengerSupplier,
					username,
					password));
			// Registered before executeTask starts the work, so taskFinished and taskCancelled
			// reach this descriptor.
			future.addTaskLifeCycleListener(this);
			wizardProgressPanel.executeTask();
		}
	}

	public void taskCancelled(TaskProgressEvent event) {
		Wizard wizard = getWizard();

		if (wizard != null) {
			// A cancelled login closes the whole wizard rather than returning to a page.
			wizard.getController().closeWizard(1);
		}
	}
	
	public void taskFinished(TaskProgressEvent event) {
		Wizard wizard = getWizard();

		if (wizard != null) {
			List<RemoteDataStoreListEntry> entries = null;

			try {
				// An interruption only retries get(); an ExecutionException ends the wait and
				// leaves entries null.
				while (entries == null) {
					try {
						System.out.println("Starting to wait for results...");
						entries = future.get();
						System.out.println("Result was " + entries);
					}
					catch (InterruptedException iex) {
						// Do nothing, continue waiting...
					}
				}
			}
			catch (ExecutionException ee) {
				// Stores the task's underlying failure for ErrorPanelDescriptor; entries stays
				// null, so the final else below routes there.
				wizard.setWizardProperty("error", ee.getCause());
				ee.printStackTrace();
			}

			// Routing example: a list of 1 entry stores its handle under "selected_data_store" and
			// skips the selection page. A list of 3 stores the whole list under
			// "available_data_stores" for that page. An empty list records a new error message.
			if ((entries != null) && (entries.size() == 1)) {
				nextPanelDescriptor = JobOpeningPanelDescriptor.IDENTIFIER;
				wizard.setWizardProperty("selected_data_store", 
						entries.get(0).getDataStoreHandle());
			}
			else if ((entries != null) && (entries.size() > 1)) {
				nextPanelDescriptor = JobSelectionPanelDescriptor.IDENTIFIER;
				wizard.setWizardProperty("available_data_stores", entries);
			}
			else if ((entries != null) && (entries.size() == 0)) {
				wizard.setWizardProperty("error", new Exception("Your user account is not associated with any jobs."));
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}
			else {
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}

			// Advances to the nextPanelDescriptor just chosen, because getNextPanelDescriptor
			// returns that field.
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
	 * Background job that sends one list request with the user's credentials. It turns the reply
	 * into the entry list, or into an exception that surfaces through the future.
	 */
	private static class DataStoreListCallable extends MonitoredCallable<List<RemoteDataStoreListEntry>> {
		private final URL server;
		private final String username;
		private final String password;
		private final HttpMessengerSupplier httpMessengerSupplier;

		public DataStoreListCallable(URL server,
				HttpMessengerSupplier httpMessengerSupplier,
				String username,
				String password) {
			super("Logging In");
			this.server = server;
			this.httpMessengerSupplier = httpMessengerSupplier;
			this.username = username;
			this.password = password;
		}

		public List<RemoteDataStoreListEntry> call() throws Exception {
			HttpMessenger messenger = null;

			try {
				// A fresh messenger is created for each call, and the finally block shuts it down
				// whether the call returns or throws.
				messenger = httpMessengerSupplier.newMessenger();

				fireTaskUpdated("Contacting Server...", null, 0, 0, 0);

				Reply reply = messenger.deliverMessageAndWaitForReply(
						server,
						new DataStoreListRequest(username,
								password,
								13));

				// Matching is by exact class, so a subclass of either reply type falls through to
				// UnknownMessageException.
				Class<? extends Reply> type = reply.getClass();

				if (DataStoreListReply.class.equals(type)) {
					return ((DataStoreListReply) reply).getEntries();
				}
				else if (ExceptionReply.class.equals(type)) {
					// A server-side failure is rethrown here, so taskFinished sees it as the
					// ExecutionException cause.
					throw ((ExceptionReply) reply).getException();
				}
				else {
					throw new UnknownMessageException(String.format("Received unexpceted message \"%s\"", 
							type.getName()));
				}
			}
			finally {
				if (messenger != null) {
					messenger.shutdown();
				}
			}
		}
	}
}
