/*
 * Drives the account-creation step: it listens to the panel's buttons and to its create-or-skip
 * choice, sends requests through the inherited send-and-wait call, and decides where Next leads. A
 * submit validates the form, then a SwingWorker sends a create-user request and then a permissions
 * request built with the handle read in setupPanel. Users that were created collect in a shared
 * list, which commitPanel publishes as a wizard property. The radio choice decides whether Finish
 * or Next is offered.
 */
package net.dorvevo.setup.online;

import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.exception.InvalidUsernameException;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserReply;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsRequest;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Wizard step for the account panel. Each submitted user is created on the server, recorded and
 * given permissions. Next leads to the permissions step only if at least one user was
 * created.
 */
public class EnterUserAccountInformationPanelDescriptor
extends AbstractOnlineFormPanelDescriptor
implements ActionListener, PropertyChangeListener {

	public final static String IDENTIFIER = EnterUserAccountInformationPanelDescriptor.class.getName();
	/**
	 * Starts as FINISH; the worker sets it to the permissions step after each full success, and
	 * commitPanel recomputes it from the created list.
	 */
	private Object nextPanelDescriptor = FINISH;
	private DataStoreHandle handle;
	/**
	 * A copy-on-write list, so the worker thread's adds and the event thread's reads or clear in
	 * commitPanel each work on whole snapshots; the wizard property holds this same list object.
	 */
	private List<User> created = Lists.newCopyOnWriteArrayList();
	
	protected EnterUserAccountInformationPanelDescriptor(FormPanel panel,
			HttpMessenger messenger, URL destination) {
		super(IDENTIFIER, panel, messenger, destination);
		panel.addActionListener(this);
		// Listens to the same radio property as the panel does, here to swap the Finish and Next
		// buttons.
		panel.addPropertyChangeListener(EnterUserAccountInformationPanel.CREATE_ACCOUNTS, this);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if (EnterUserAccountInformationPanel.SUBMIT_FORM.equals(cmd)) {
			final EnterUserAccountInformationPanel panel = (EnterUserAccountInformationPanel) getPanelComponent();
			// Nothing is sent when any required value is missing or the two passwords differ; the
			// red labels show which field is at fault.
			if (panel.validateUser()) {
				// All values are read into finals before the worker starts, so the background
				// thread never reads the form itself.
				final String username = panel.getUsername();
				final String password = panel.getPassword();
				final String first = panel.getFirstName();
				final String last = panel.getLastName();
				final Boolean pictures = panel.getCanImportPictures();
				final Boolean tags = panel.getCanCreateTags();
				final Boolean checkout = panel.getCanCheckOut();
				// Two requests in a fixed order, sent off the event thread so the interface stays
				// live: first create the user, then set permissions. The permissions request needs
				// the User returned by the first reply. A created user is recorded at once, so it is
				// passed on even if the second request throws. Any failure but a name in use shows
				// the error panel, whose Back returns here with the form not reset.
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() {
						try {
							try {
								CreateUserReply reply = sendMessageAndWaitForReply(new CreateUserRequest(username, password, first, last, null), CreateUserReply.class);
								final User user = reply.getUser();
								created.add(user);
								panel.addCreatedName(username);
								DataStorePermissions permissions = new DataStorePermissions(handle, user, false, pictures, tags, checkout);
								sendMessageAndWaitForReply(new PutDataStorePermissionsRequest(permissions), PutDataStorePermissionsReply.class);
								// The form is reset only after both requests succeed, so a failure
								// leaves the typed values in place for a retry.
								panel.resetPanel();
								nextPanelDescriptor = AccountPermissionsPanelDescriptor.IDENTIFIER;
							} catch (InvalidUsernameException e) {
								// A name rejected by either request ends up here; if the rejection
								// comes from the permissions request, the user was already
								// recorded and listed.
								panel.setInvalidName();
							}
						} catch (final Exception e) {
							SwingHelper.runOnEdtLater(new Runnable() {
								@Override
								public void run() {
									Wizard wizard = getWizard();
									wizard.setWizardProperty(ErrorPanelDescriptor.RECOVERY_PANEL_DESCRIPTOR, IDENTIFIER);
									wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, e);
									wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, "There was an error while communicating with the server.  Try again later or contact technical support for assistance.");
									wizard.setCurrentPanel(ErrorPanelDescriptor.IDENTIFIER);
								}
							});
						}
						return null;
					}
				}.execute();
			}
		} else if (EnterUserAccountInformationPanel.RESET_FORM.equals(cmd)) {
			((EnterUserAccountInformationPanel) getPanelComponent()).resetPanel();
		}
	}

	@Override
	public Object getBackPanelDescriptor() {
		return EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return nextPanelDescriptor;
	}

	@Override
	protected boolean enableBackButtonWhenShown() {
		return true;
	}

	@Override
	protected boolean enableCancelButtonWhenShown() {
		return false;
	}

	@Override
	protected boolean enableNextButtonWhenShown() {
		return true;
	}

	@Override
	protected void setupPanel(Wizard wizard) {
		if (wizard != null) {
			// The handle is read each time the step is set up, and every permissions request the
			// worker sends targets it.
			handle = (DataStoreHandle) wizard.getWizardProperty(StartOnlineBookWizard.DATA_STORE_HANDLE);
		}
	}

	@Override
	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			EnterUserAccountInformationPanel panel = (EnterUserAccountInformationPanel) getPanelComponent();
			// Only an explicit skip (false) empties the list; with no choice made (null) the users
			// created so far are kept. For example, creating two users and then picking Skip
			// leaves an empty list, so Next leads to FINISH.
			if (panel.creatingAccounts() != null && !panel.creatingAccounts()) {
				created.clear();
			}
			// Publishes the list object itself, so any later change to the list also shows through
			// the wizard property.
			wizard.setWizardProperty(StartOnlineBookWizard.CREATED_USERS, created);
		}
		if (created.size() > 0) {
			nextPanelDescriptor = AccountPermissionsPanelDescriptor.IDENTIFIER;
		} else {
			nextPanelDescriptor = FINISH;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (EnterUserAccountInformationPanel.CREATE_ACCOUNTS.equals(event.getPropertyName())) {
			Boolean newValue = (Boolean) event.getNewValue();
			final Wizard wizard = getWizard();
			SwingHelper.runOnEdtLater(new Runnable() {
				@Override
				public void run() {
					if (wizard != null) {
						// A true choice shows and enables only Next, false does the same for
						// Finish only, and null hides and disables both.
						wizard.setFinishButtonEnabled(newValue != null && !newValue);
						wizard.setFinishButtonVisible(newValue != null && !newValue);
						wizard.setNextButtonEnabled(newValue != null && newValue);
						wizard.setNextButtonVisible(newValue != null && newValue);
					}
				}
			});
		}
	}

}
