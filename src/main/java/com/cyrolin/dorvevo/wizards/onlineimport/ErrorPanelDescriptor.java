package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.util.concurrent.ExecutionException;

/**
 * Instances of this class represent the descriptor for the panel where an
 * import error is displayed.
 *
 */
public class ErrorPanelDescriptor extends WizardPanelDescriptor
{
	public static final String IDENTIFIER = ErrorPanelDescriptor.class.getName();

	/**
	 * Default detail to be used when no exception information is available.
	 */
	public static final String DEFAULT_ERROR_DETAIL = "<html>No further details could be found.</html>";

	/**
	 * The panel to which error information is to be displayed.
	 */
	private final ErrorPanel errorPanel;

	/**
	 * Create a new instance of this class.
	 * 
	 * @param errorPanel the panel used to display error information
	 */
	public ErrorPanelDescriptor(ErrorPanel errorPanel)
	{
		this.errorPanel = errorPanel;
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(errorPanel);
	}

	/**
	 * Return the back panel descriptor (a string defining the name of a wizard
	 * panel descriptor), indicating the identity of the panel descriptor to
	 * back up to when the Back button is pressed (i.e., the JobNumberPanel).
	 * 
	 * @return JobNumberPanelDescriptor.IDENTIFIER
	 */
	@Override
	public Object getBackPanelDescriptor()
	{ return JobNumberPanelDescriptor.IDENTIFIER; }

	/**
	 * Return FINISH as the next panel descriptor.  That is, there 
	 * will not be another descriptor that follows this one, but instead
	 * the wizard should exit.
	 * 
	 * @return FINISH in order to signal that the wizard should exit normally
	 */
	@Override
	public Object getNextPanelDescriptor()
	{ return WizardPanelDescriptor.FINISH; }

	/**
	 * Notify display of the wizard panel that is to be initiated. Here, the
	 * navigation buttons are set up and the message of the error stored in
	 * the wizard properties is shown on the panel.
	 */
	@Override
	public void aboutToDisplayPanel()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			// Back is enabled so the user can return to the job number panel, which clears its
			// fields, and try again.
			w.setBackButtonEnabled(true);
			w.setNextFinishButtonEnabled(true);
			w.setCancelButtonEnabled(false);

			// The "error" property is the exception stored by
			// JobImportPanelDescriptor.taskFinished before it moves to this panel.
			Throwable t = (Throwable)w.getWizardProperty("error");

			// Only an exact ExecutionException is unwrapped to show the task's own failure;
			// subclasses are shown as they are.
			if (ExecutionException.class.equals(t.getClass()))
				t = t.getCause();

			String error = t.getMessage();
			if (error == null)
				error = DEFAULT_ERROR_DETAIL;
			else if (error != null && !error.startsWith("<html>"))
				error = String.format("<html>%s</html>", error);

			errorPanel.setErrorDetail(error);
		}
	}
}
