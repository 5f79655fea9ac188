/*
 * A step of the online book wizard that shows AccountPermissionsPanel. On setup, it fills the
 * table so that every user created earlier in the wizard may change every cover and page of the
 * book's data store. On commit, it stores the edited table in the wizard under PERMISSIONS. When a
 * session id is held, it also sends a session end request and picks the next step from the
 * outcome: the permissions-creation step on success, the error step on failure. Back always
 * returns to the user account information step.
 */
package net.dorvevo.setup.online;

import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.comparison.AccountNameComparator;
import com.cyrolin.dorvevo.comparison.BoxContainerComparator;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.SessionEndReply;
import com.cyrolin.dorvevo.storage.remote.message.SessionEndRequest;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class AccountPermissionsPanelDescriptor extends AbstractOnlineFormPanelDescriptor
{
// START OF DATA FIELDS

	/**
	 * Member data item <code>IDENTIFIER</code> [final] (type String) - identifier for this panel.
	 */
	public static final String IDENTIFIER = AccountPermissionsPanelDescriptor.class.getName();

	/**
	 * Set only in commitPanel; while it is null, Next leads to the permissions-creation step.
	 */
	private Object nextPanelDescriptor;

	/**
	 * commitPanel sends a session end request only when this is not null.
	 */
	private UUID sessionId;

// START OF CONSTRUCTORS

	protected AccountPermissionsPanelDescriptor(final AccountPermissionsPanel panel, HttpMessenger messenger, URL destination)
	{
		super(IDENTIFIER, panel, messenger, destination);
	}

// START OF METHODS

	/**
	 * Method <code>getBackPanelDescriptor</code> - returns the identifier of the user account information panel.
	 *
	 * @return The identifier of the previous panel.
	 */
	@Override
	public Object getBackPanelDescriptor()
	{
		return EnterUserAccountInformationPanelDescriptor.IDENTIFIER;
	}

	/**
	 * Method <code>getNextPanelDescriptor</code> - returns the identifier of the panel chosen on commit, or the
	 * create permissions panel if none was chosen.
	 *
	 * @return The identifier of the next panel.
	 */
	@Override
	public Object getNextPanelDescriptor()
	{
		// A null value falls back to the permissions-creation step, so the result is never null.
		return nextPanelDescriptor != null ? nextPanelDescriptor : CreatePermissionsPanelDescriptor.IDENTIFIER;
	}

	@Override
	protected boolean enableBackButtonWhenShown()
	{
		return true;
	}

	@Override
	protected boolean enableCancelButtonWhenShown()
	{
		// Cancel is disabled while this step is shown, while Back and Next are enabled.
		return false;
	}

	@Override
	protected boolean enableNextButtonWhenShown()
	{
		return true;
	}

	@Override
	protected void setupPanel(Wizard wizard)
	{
		if (wizard != null)
		{
			// Both properties must have been set by earlier steps; the data store supplies the
			// covers and pages, and the list supplies the users created in this run.
			DataStore store = (DataStore) wizard.getWizardProperty(StartOnlineBookWizard.DATA_STORE);
			List<User> created = (List<User>) wizard.getWizardProperty(StartOnlineBookWizard.CREATED_USERS);

			List<Cover> covers = store.list(Cover.class);
			List<Page> pages = store.list(Page.class);

			// Rows are sorted by account name and columns by box container. For example, 2 users,
			// 1 cover and 3 pages give 2 × 4 = 8 cells, all true. A repeated user and container
			// pair overwrites its cell instead of adding one.
			TreeBasedTable<User, BoxContainer, Boolean> permissions = TreeBasedTable.create(new AccountNameComparator(), new BoxContainerComparator());

			for (Cover cover : covers)
				for (User user : created)
					permissions.put(user, cover, true);

			for (Page page : pages)
				for (User user : created)
					permissions.put(user, page, true);

			((AccountPermissionsPanel) getPanelComponent()).setPermissions(permissions);
		}
	}

	@Override
	protected void commitPanel(Wizard wizard)
	{
		// The table is stored before any server call, so it is kept even when ending the session
		// fails.
		if (wizard != null)
			wizard.setWizardProperty(StartOnlineBookWizard.PERMISSIONS, ((AccountPermissionsPanel) getPanelComponent()).getPermissions());

		if (sessionId != null)
		{
			try
			{
				// Only a SessionEndReply counts as success. An ExceptionReply rethrows its carried
				// exception, and any other reply throws UnhandledMessageException, both landing in
				// the catch below.
				sendMessageAndWaitForReply(new SessionEndRequest(sessionId), SessionEndReply.class);

				nextPanelDescriptor = CreatePermissionsPanelDescriptor.IDENTIFIER;
			}
			catch (Exception e)
			{
				// The exception and a user-facing message are stored under the error panel
				// descriptor's keys, and Next is routed to the error step.
				wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, e);
				wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
						"There was an error while communicating with the server.  Try again later or contact technical support for assistance.");
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}
		}
	}
}
