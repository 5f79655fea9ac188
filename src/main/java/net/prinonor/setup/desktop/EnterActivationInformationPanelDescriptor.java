/*
 * Handles the page where the user enters activation details. On display it enables Cancel, Back
 * and Next. On Next it validates the form and, if the form is valid, copies the production id and
 * activation code into wizard properties; if not, the page stays open. The next page follows the
 * panel's answer about an activation code: yes leads to sending an activation request, no leads to
 * standard options, and an unknown answer gives null.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import net.dorvevo.setup.SetupConstants;
import net.dorvevo.setup.desktop.EnterActivationInformationPanel;

public class EnterActivationInformationPanelDescriptor
	extends WizardPanelDescriptor {
	
	public static final String IDENTIFIER = EnterActivationInformationPanelDescriptor.class.getName();
	
		
	
	public EnterActivationInformationPanelDescriptor(
			EnterActivationInformationPanel panel) {
		
		super(IDENTIFIER, panel);
		
	}
	
	
	
	@Override
	public void aboutToDisplayPanel() {
		
		Wizard wizard = getWizard();
		if (null != wizard) {
			
			wizard.setCancelButtonEnabled(true);
			
			wizard.setBackButtonEnabled(true);
			
			wizard.setNextFinishButtonEnabled(true);
			
		}
		
	}
	
	@Override
	public boolean finishingPanel(String actionCommand) {
		
		boolean displayNextPanel = true;
		
		// Back and Cancel skip validation and let the page close.
		if ("NextButtonActionCommand".equals(actionCommand)) {
			
			EnterActivationInformationPanel panel =
					(EnterActivationInformationPanel)
							getPanelComponent();
			
			displayNextPanel = panel.validateForm();
			
			if (displayNextPanel) {
				
				Wizard wizard = getWizard();
				if (null != wizard) {
					
				    Integer productionId = panel.getProductionId();
					
					// A missing production id is stored as 0 rather than null.
					wizard.setWizardProperty(
							SetupConstants.PRODUCTION_ID_PROPERTY,
							(null != productionId) ? productionId : 0);
					
					wizard.setWizardProperty(
							SetupConstants.ACTIVATION_CODE_PROPERTY,
							panel.getActivationCode());
					
				}

			}
			
		}
		
		return displayNextPanel;
		
	}
	
	@Override
	public Object getBackPanelDescriptor() {
		
		return SelectBookRolePanelDescriptor.IDENTIFIER;
				
	}
	
	@Override
	public Object getNextPanelDescriptor() {
		
		Object nextPanelDescriptor = null;
		
		EnterActivationInformationPanel panel =
				(EnterActivationInformationPanel)
				getPanelComponent();
		
		Boolean activationCodeAvailable =
				panel.activationCodeAvailable();
		
		// activationCodeAvailable is a Boolean that may be null. The null checks avoid unboxing
		// it, and a null answer leaves the result null.
		if (null != activationCodeAvailable
				&& activationCodeAvailable) {
			nextPanelDescriptor = SendActivationRequestPanelDescriptor.IDENTIFIER;
		} else
		if (null != activationCodeAvailable
				&& !activationCodeAvailable) {
			nextPanelDescriptor = StandardOptionsPanelDescriptor.IDENTIFIER;
		}
		
		return nextPanelDescriptor;
		
	}
	
}
