/*
 * Wizard step for choosing the book's role. On display it enables Cancel and Next but not Back.
 * Leaving by Next validates the panel form first. The master role routes to activation entry and
 * the satellite role to satellite options.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import net.dorvevo.setup.desktop.SelectBookRolePanel;

public class SelectBookRolePanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = SelectBookRolePanelDescriptor.class.getName();

	public SelectBookRolePanelDescriptor(final SelectBookRolePanel descriptor) {
		super(IDENTIFIER, descriptor);
	}

	@Override
	public Object getNextPanelDescriptor() {
		// Casts the component back to the panel type that the constructor accepts.
		BookRole role = ((SelectBookRolePanel)getPanelComponent()).getSelectedRole();
		// Any other role, including null, leaves the returned identifier null.
		Object identifier = null;
		if(BookRole.MASTER.equals(role))
			identifier = EnterActivationInformationPanelDescriptor.IDENTIFIER;
		else if(BookRole.SATELLITE.equals(role))
			identifier = SatelliteOptionsPanelDescriptor.IDENTIFIER;
		return identifier;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if(wizard != null) {
			wizard.setCancelButtonEnabled(true);
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(true);
		}
	}

	@Override
	public boolean finishingPanel(final String actionCommand) {
		boolean continueToNextPanel = true;
		// Any other action command skips validation and lets the wizard leave the panel.
		if("NextButtonActionCommand".equals(actionCommand)) {
			SelectBookRolePanel panel = (SelectBookRolePanel)getPanelComponent();
			continueToNextPanel = panel.validateForm();
		}
		return continueToNextPanel;
	}

}
