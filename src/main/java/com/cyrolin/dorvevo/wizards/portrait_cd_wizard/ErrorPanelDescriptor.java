package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.util.concurrent.ExecutionException;

/**
 * This class describes the panel displayed after an error (or errors) while trying to find, validate
 * or import a portrait database from a CD
 *
 */
public class ErrorPanelDescriptor extends WizardPanelDescriptor
{
	/**
	 * This constant identifies the panel descriptor
	 */
	public static final String IDENTIFIER =
		ErrorPanelDescriptor.class.getName();
	
	/** This constant represents default details about an error */
	public static final String DEFAULT_ERROR_DETAIL =
		"<html>No further details could be found.</html>";

	/** 
	 * This variable stores the graphical component that shows error details and tells the user
	 * what options they have next.
	 */
	private ErrorPanel errorPanel = null;
	
	/**
	 * The constructor creates an error panel descriptor
	 */
	public ErrorPanelDescriptor(ErrorPanel errorPanel)
	{
		this.errorPanel = errorPanel;
		
		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent(this.errorPanel);
	}

	/**
	 * @return the panel to display if the back button was just pressed.
	 * In this case, the file selection panel is displayed in case the user wants to change their portrait CD.
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getBackPanelDescriptor()
	 */
	public Object getBackPanelDescriptor()
	{
		// Going back returns to file selection so the user can choose a different index file.
		return FileSelectionPanelDescriptor.IDENTIFIER;
	}

	/**
	 * @return the panel to show when the next button is pressed
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getNextPanelDescriptor()
	 */
	public Object getNextPanelDescriptor()
	{
		return AdditionalInformationPanelDescriptor.IDENTIFIER;
	}

	/**
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#aboutToDisplayPanel()
	 */
	public void aboutToDisplayPanel()
	{
		Wizard wizard = getWizard();

		if (wizard != null)
		{
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
			wizard.setCancelButtonEnabled(false);

			String error = null;
			// Only an exact ExecutionException is unwrapped, and the message of its cause is
			// shown. Any other Throwable is ignored in favour of the "error_message" text.
			Throwable throwable = (Throwable) wizard.getWizardProperty("error");

			if ( (throwable != null) && (ExecutionException.class.equals(throwable.getClass())) )
			{
				error = throwable.getCause().getMessage();
			}
			else
			{
				// FileSelectionPanelDescriptor sets this property when the selected file is not
				// plain text.
				error = (String) wizard.getWizardProperty("error_message");
			}

			// Text without a leading "<html>" is wrapped so the label renders it as HTML. For
			// example, "The selected file must be plain text." becomes "<html>The selected file
			// must be plain text.</html>".
			if (error == null)
			{
				error = DEFAULT_ERROR_DETAIL;
			}
			else if ( (error != null) && (!error.startsWith("<html>")) )
			{
				error = String.format("<html>%s</html>", error);
			}

			errorPanel.setErrorDetail(error);
		}
	}
}
