/*
 * Drives the error page. On display it reads the Throwable stored under the "error" wizard
 * property and pushes its message into the ErrorPanel. Back returns to login and Next finishes the
 * wizard.
 */
package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class ErrorPanelDescriptor extends WizardPanelDescriptor {
	public static final String IDENTIFIER = ErrorPanelDescriptor.class.getName();
	public static final String DEFAULT_ERROR_DETAIL = "<html>No further details could be found.</html>";

	private final ErrorPanel errorPanel;

	public ErrorPanelDescriptor(ErrorPanel errorPanel) {
		this.errorPanel = errorPanel;
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(errorPanel);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return LoginPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return WizardPanelDescriptor.FINISH;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();

		if (wizard != null) {
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
			// Cancel is off here, so the only exits are Back to login or Finish.
			wizard.setCancelButtonEnabled(false);

			Throwable throwable = (Throwable) wizard.getWizardProperty("error");
			String error = throwable.getMessage();

			// A null message falls back to the default text. A plain message such as "Timeout"
			// becomes "<html>Timeout</html>" so the label renders it as HTML, and one already
			// starting with "<html>" is kept as is.
			if (error == null) {
				error = DEFAULT_ERROR_DETAIL;
			}
			else if ((error != null) && !error.startsWith("<html>")) {
				error = String.format("<html>%s</html>", error);
			}

			errorPanel.setErrorDetail(error);
		}
	}
}
