package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;
import com.cyrolin.dorvevo.wizards.openremote.LoginPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * This is the wizard class used to import a data store from the desktop into
 * the online application.
 *
 */
public class DesktopToOnlineImportWizard extends Wizard
{
	/**
	 * Wizard property key for the online data store created by the import.
	 */
	public static final String ONLINE_DATA_STORE = "online_data_store";

	/**
	 * Constant for the Job Number associated with the online data store.
	 */
	public static final String JOB_NUMBER = "job_number";

	/**
	 * Constant for the name of the data store.
	 */
	public static final String DATA_STORE_NAME = "data_store_name";

	/**
	 * Wizard property key for the user's choice to open the data store.
	 */
	public static final String OPEN_DATA_STORE = "open_data_store";

	/**
	 * The size of the wizard when opened.
	 */
	private static final Dimension WIZARD_SIZE = new Dimension(480, 400);

	/**
	 * The title of this wizard.
	 */
	private static final String WIZARD_TITLE = "Open Remote Book";

	/**
	 * Create a new instance of this class with an open dialog having
	 * a parent of the given frame.
	 * 
	 * @param parent the parent of the wizard dialog
	 * @param applicationSettings the settings for the application
	 * @param httpMessengerSupplier the object used to send messages to the server
	 * @param localDataStore the local data store to be imported
	 */
	public DesktopToOnlineImportWizard(
			Frame parent, 
			ApplicationSettings applicationSettings, 
			HttpMessengerSupplier httpMessengerSupplier,
			SQLiteDataStore localDataStore)
	{
		super(parent);

		// Register the descriptors for each of the wizard panels - capturing the job number
		registerWizardPanel(new JobNumberPanelDescriptor(new JobNumberPanel()));
		registerWizardPanel(new AccountInformationPanelDescriptor(new LoginPanel()));
		// The import descriptor throws NullPointerException for a null data store, settings or
		// supplier, so a bad argument fails here while the wizard is built, not when the import
		// starts.
		registerWizardPanel(new JobImportPanelDescriptor(
				new WizardProgressPanel(
						JobImportPanelDescriptor.PANEL_TITLE, 
						JobImportPanelDescriptor.PANEL_DESCRIPTION, 
						JobImportPanelDescriptor.PANEL_FOOTER),
				localDataStore,
				applicationSettings,
				httpMessengerSupplier));
		// The error and conclusion panels are never reached by a fixed link; the import descriptor
		// picks one of them once its task finishes.
		registerWizardPanel(new ErrorPanelDescriptor(new ErrorPanel()));
		registerWizardPanel(new ConclusionPanelDescriptor(new ConclusionPanel()));

		// Navigate to the first descriptor
		setCurrentPanel(JobNumberPanelDescriptor.IDENTIFIER);

		Dialog d = getDialog();
		d.setTitle(WIZARD_TITLE);
		// pack sizes the dialog to its contents first. The minimum size set afterwards enlarges it
		// to at least 480 by 400 if the packed size is smaller, and the preferred size applies to
		// any later pack.
		d.pack();
		d.setMinimumSize(WIZARD_SIZE);
		d.setPreferredSize(WIZARD_SIZE);
	}
}
