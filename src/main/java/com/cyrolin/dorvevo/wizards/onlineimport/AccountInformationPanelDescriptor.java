package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.openremote.LoginPanel;

/**
 * Instances of this class represent the descriptor for the panel where account
 * information is collected.
 *
 */
public class AccountInformationPanelDescriptor extends WizardPanelDescriptor
{
	/**
	 * Identifier under which this panel is registered; the job number and import descriptors name
	 * it when navigating. Derived from the class name so it stays unique.
	 */
	public static final String IDENTIFIER = AccountInformationPanelDescriptor.class.getName();

	private final LoginPanel loginPanel;

	/**
	 * Create a new instance of this class.
	 * 
	 * @param loginPanel the panel where the username and password will be entered.
	 */
	public AccountInformationPanelDescriptor(LoginPanel loginPanel)
	{
		this.loginPanel = loginPanel;
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(loginPanel);
	}

	/**
	 * Return the next descriptor (a string defining the name of a wizard
	 * panel descriptor), indicating the identity of the next panel descriptor to
	 * be added into the full wizard.
	 * 
	 * @return JobImportPanelDescriptor.IDENTIFIER
	 */
	@Override
	public Object getNextPanelDescriptor()
	{ return JobImportPanelDescriptor.IDENTIFIER; }

	/**
	 * Return the back panel descriptor (a string defining the name of a wizard
	 * panel descriptor), indicating the identity of the panel descriptor to
	 * back up to when the Back button is pressed.
	 * 
	 * @return the back panel descriptor
	 */
	@Override
	public Object getBackPanelDescriptor()
	{ return JobNumberPanelDescriptor.IDENTIFIER; }

	/**
	 * Notify display of the wizard panel that is to be initiated. Here, the
	 * navigation buttons are set up and the password field is cleared.
	 */
	@Override
	public void aboutToDisplayPanel()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			w.setBackButtonEnabled(false);
			// Next is enabled with no check on the entered values; an empty username or password
			// is passed on to the import as is.
			w.setNextFinishButtonEnabled(true);
			w.setCancelButtonEnabled(true);
		}

		// The password is cleared on every display, so it must be typed again each time this panel
		// is shown.
		loginPanel.clearPassword();
	}

	/**
	 * Notify the wizard that this panel is about to be closed. The action
	 * performed is indicated by the action command.
	 * <p>
	 * Here, if the "next" action is taking place then the username and
	 * password values are stored in the wizard properties.
	 */
	@Override
	public void finishingPanel(String actionCommand)
	{
		// Only the Next action stores credentials; any other action leaves earlier values in the
		// wizard properties.
		if (actionCommand.equals("NextButtonActionCommand"))
		{
			Wizard w = getWizard();
			if (w != null)
			{
				// The "username" and "password" keys are plain literals that
				// JobImportPanelDescriptor reads back, so both sides must use the same text.
				w.setWizardProperty("username", loginPanel.getUsername());
				w.setWizardProperty("password", new String(loginPanel.getPassword()));
			}
		}
	}
}
