package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ErrorPanel;

/**
 * Error panel shown when starting a desktop book fails. It uses the fixed identifier below.
 */
public class WizardFailurePanelDescriptor extends AbstractErrorPanelDescriptor
{
// START OF DATA FIELDS

	/**
	 * Member data item <code>IDENTIFIER</code> [final] (type String) - identifier for this panel.
	 */
	public static final String IDENTIFIER = WizardFailurePanelDescriptor.class.getName();

// START OF CONSTRUCTORS

	public WizardFailurePanelDescriptor(ErrorPanel panel)
	{
		super(IDENTIFIER, panel);
	}

// START OF METHODS

	/**
	 * Method <code>getDefaultThrowableMessage</code> - returns the default error message for this error, if any.
	 *
	 * @return A string message.
	 */
	@Override
	protected String getDefaultThrowableMessage()
	{
		return "";
	}
}
