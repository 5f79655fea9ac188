/*
 * Error page for a failed activation: Back returns to the activation entry page, and Next
 * continues to the standard options page.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;

import net.dorvevo.setup.desktop.ActivationFailurePanel;

public class ActivationFailurePanelDescriptor
	extends AbstractErrorPanelDescriptor {

	public static final String IDENTIFIER = ActivationFailurePanelDescriptor.class.getName();
	
	
	
	public ActivationFailurePanelDescriptor(
			ActivationFailurePanel panel) {
		
		super(IDENTIFIER, panel);
		
	}
	
	
	
	@Override
	public Object getBackPanelDescriptor() {
		return EnterActivationInformationPanelDescriptor.IDENTIFIER;
	}
	
	@Override
	public Object getNextPanelDescriptor() {
		return StandardOptionsPanelDescriptor.IDENTIFIER;
	}
	
	@Override
	protected String getDefaultThrowableMessage() {
		return "";
	}
	
}
