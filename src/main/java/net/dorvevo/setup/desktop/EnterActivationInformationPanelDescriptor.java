/*
 * This descriptor binds the activation page into the wizard and enables Cancel, Back and Next when
 * the page is shown. On Next it validates the form and, if that passes, copies the job number and
 * activation code into wizard properties. The next page depends on the radio choice: yes leads to
 * the activation request page, no leads to standard options, and no choice gives null.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

public class EnterActivationInformationPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = EnterActivationInformationPanelDescriptor.class.getName();
	
	public EnterActivationInformationPanelDescriptor(EnterActivationInformationPanel panel) {
		super(IDENTIFIER, panel);
	}

	@Override
	public void aboutToDisplayPanel() {
        Wizard wizard = getWizard();
        if (wizard != null) {
            wizard.setCancelButtonEnabled(true);
            wizard.setBackButtonEnabled(true);
            wizard.setNextFinishButtonEnabled(true);
        }
	}

	@Override
	public boolean finishingPanel(String actionCommand) {
		boolean displayNextPanel = true;
		 // Only the Next command validates and saves. Any other command returns true without
		 // checking the form.
		 if ("NextButtonActionCommand".equals(actionCommand)) {
			 EnterActivationInformationPanel panel = (EnterActivationInformationPanel) getPanelComponent();
			 displayNextPanel = panel.validateForm();
			 if (displayNextPanel) {
				 // Save any bindings to the wizard model.
				 Wizard wizard = getWizard();
				 if (wizard != null) {
					Integer productionId = panel.getProductionId();
					// A null job number is stored as 0. The activation code is stored as returned,
					// which includes null.
					wizard.setWizardProperty(StartDesktopBookWizard.PRODUCTION_ID_PROPERTY, (productionId != null) ? productionId.intValue() : 0);
					wizard.setWizardProperty(StartDesktopBookWizard.ACTIVATION_CODE_PROPERTY, panel.getActivationCode());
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
		 EnterActivationInformationPanel panel = (EnterActivationInformationPanel) getPanelComponent();
		 Boolean activationCodeAvailable = panel.activationCodeAvailable();
		 // The null check must come first, because comparing a null Boolean with == true would
		 // unbox it and throw.
		 if (activationCodeAvailable != null && activationCodeAvailable == true) {
			 nextPanelDescriptor = SendActivationRequestPanelDescriptor.IDENTIFIER;
		 }
		 else if (activationCodeAvailable != null && activationCodeAvailable == false) {
			 nextPanelDescriptor = StandardOptionsPanelDescriptor.IDENTIFIER;
		 }
		 return nextPanelDescriptor;
	}
}
