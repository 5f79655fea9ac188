/*
 * Error step for the wizard, registered under its class name, which reuses the shared
 * error-descriptor behavior and overrides only the default throwable message.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ErrorPanel;

public class WizardFailurePanelDescriptor extends AbstractErrorPanelDescriptor {

	public static final String IDENTIFIER = WizardFailurePanelDescriptor.class.getName();
	
	public WizardFailurePanelDescriptor(ErrorPanel panel) {
		super(IDENTIFIER,panel);		
	} // constructor

	@Override
	protected String getDefaultThrowableMessage() {
		return "";
	} // getDefaultThrowableMessage
	
} // WizardFailurePanelDescriptor
