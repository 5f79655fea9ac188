package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.TextWizardPanel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * This class describes the last panel displayed after an error (or errors) while trying to find, validate
 * or import a portrait database from a CD
 */
public class AdditionalInformationPanelDescriptor extends WizardPanelDescriptor
{
	/** This constant identifies the panel descriptor */
	public static final String IDENTIFIER =
		AdditionalInformationPanelDescriptor.class.getName();

	/**
	 * This constant is displayed as the title of the default or standard error panel
	 */
	public static final String ERROR_HEADER =
		"Additional Information";

	/**
	 * This constant is displayed in the standard error message that represents the main text
	 * of the panel when the import fails
 	 */
	public static final String STANDARD_ERROR_BODY =
		"<html>The partial database import must be deleted. " +
		ApplicationProperties.APPLICATION_NAME +
		" will attempt to delete it for you automatically after " +
		"you exit this wizard. Once the database has been successfully deleted from " +
		ApplicationProperties.APPLICATION_NAME +
		", you may attempt to import it again.";

	/**
	 * This constant appears as the main text of the panel when a merge operation fails
	 */
	public static final String MERGE_ERROR_BODY =
		"<html>Your databases did not merge successfully. You may attempt to merge them again " +
		"after exiting this wizard.";

	/**
	 * This constant is placed at the bottom of the panel
	 */
	public static final String ERROR_FOOTER =
		"Click \"Finish\" To Exit The Wizard...";

	/**
	 * The constructor creates the single error panel to be used for all possible errors
	 */
	protected AdditionalInformationPanelDescriptor()
	{
		// The standard body is only the starting text; aboutToDisplayPanel sets the body again on
		// every display.
		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent
		(
			new TextWizardPanel(ERROR_HEADER, STANDARD_ERROR_BODY, ERROR_FOOTER)
		);
	}

	/**
	 * @return the panel to show when the next button is pressed; this is the last panel
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getNextPanelDescriptor()
	 */
	public Object getNextPanelDescriptor()
	{
		// This is the last panel, so Next/Finish ends the wizard.
		return FINISH;
	}

	/**
	 * @return <i>null</i> since there is no panel to go back to.
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getBackPanelDescriptor()
	 */
	public Object getBackPanelDescriptor()
	{
		return null;
	}

	/**
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#aboutToDisplayPanel()
	 */
	public void aboutToDisplayPanel()
	{
		Wizard wizard = getWizard();

		if (wizard != null)
		{
			// Only Finish is enabled, so after an import or merge failure the user can only leave
			// the wizard.
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(true);
			wizard.setCancelButtonEnabled(false);

			// The "merge_databases" property must hold a Boolean before this panel is shown,
			// because unboxing a missing value throws a NullPointerException.
			if ((Boolean) getWizard().getWizardProperty("merge_databases"))
			{
				((TextWizardPanel) getPanelComponent()).setBodyText(MERGE_ERROR_BODY);
			}
			else
			{
				((TextWizardPanel) getPanelComponent()).setBodyText(STANDARD_ERROR_BODY);
			}
		}
	}
}
