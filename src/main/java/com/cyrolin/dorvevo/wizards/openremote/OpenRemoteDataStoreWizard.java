package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

/**
 *This class will be used with the wizard system to open a data store
 *from a remote server. It will create a wizard dialog, and it will
 *take in panels from the process of login, loading jobs available,
 *selecting the one job, and then opening the data store.
 */
public class OpenRemoteDataStoreWizard extends Wizard
{
	/**
	 *This is the key for the property that will be associated with the
	 *username that will be entered by the user.
	 */
	public static final String USERNAME_PROPERTY = "username";
	/**
	 *This is the key for the property that will be associated with the
	 *password that will be entered by the user. 
	 */
	public static final String PASSWORD_PROPERTY = "password";
	/**
	 *This is the key for the property that will be associated with
	 *a list of ids for data stores that will be available for
	 *downloading.
	 */
	public static final String AVAILABLE_DATA_STORES_PROPERTY = "available_data_stores";
	/**
	 *This is the key for the property that will be associated with
	 *the id of the selected data store to download from the remote
	 *server.
	 */
	public static final String SELECTED_DATA_STORE_PROPERTY = "selected_data_store";
	/**
	 *This is the key for a property that will be associated with
	 *an exception that will give hints about why a remote download
	 *failed.
	 */
	public static final String ERROR_PROPERTY = "error";
	/**
	 *This is the static dimension object that will be used to set
	 *the size of the dialog. It will be 480x400.
	 */
	private static final Dimension WIZARD_SIZE = new Dimension(480,400);
	/**
	 *This is the static string that will be used as the title of
	 *the wizard dialog.
	 */
	private static final String WIZARD_TITLE = "Open Remote Book";
	
	/**
	 *This is the parameterized constructor that will take the parent
	 *Frame as an argument and call the superclass constructor, passing
	 *it the parent Frame object. It will then register the panels
	 *of the wizard and set up the dialog.
	 *@param parent The parent Frame object for the wizard to reference.
	 */
    public OpenRemoteDataStoreWizard(Frame parent, ApplicationSettings appSettings,
			HttpMessengerSupplier httpMessengerSupplier,
			DataStoreManager dsManager, ApplicationModel appModel,
			DialogServices dServices)
    {
        // Only the parent goes to the superclass; the other arguments are passed on to the panels
        // that use them.
        super(parent);
        
        // Each descriptor is registered under its IDENTIFIER; the login descriptor is registered
        // before setCurrentPanel names it below.
        registerWizardPanel(new LoginPanelDescriptor(new LoginPanel()));
        
        // The loading panel takes the public server address from the settings and shares the
        // HttpMessengerSupplier with the opening panel.
        registerWizardPanel(new JobLoadingPanelDescriptor(
        		new WizardProgressPanel("","",""),
        		appSettings.getPublicOnlineServerAddress(),
        		httpMessengerSupplier));
        
        registerWizardPanel(new JobSelectionPanelDescriptor(
        		new JobSelectionPanel()));

        registerWizardPanel(new JobOpeningPanelDescriptor(
        		new WizardProgressPanel("Opening Book","",""),
        		httpMessengerSupplier,appSettings,
				dServices, dsManager,appModel));
        
        // This is the ErrorPanelDescriptor of this package, since no other one is imported.
        registerWizardPanel(new ErrorPanelDescriptor(
            		new ErrorPanel()));
        
        setCurrentPanel(LoginPanelDescriptor.IDENTIFIER);
        
        Dialog dialog = getDialog();
        dialog.setTitle(WIZARD_TITLE);
        // pack sizes the dialog to its content first; setMinimumSize then enlarges it to at least
        // 480x400 if the packed size is smaller, and the preferred size only counts for a later
        // pack or layout.
        dialog.pack();
        dialog.setMinimumSize(WIZARD_SIZE);
        dialog.setPreferredSize(WIZARD_SIZE);
    }
}
