/*
 * Wizard step where the user acknowledges the people who are not placed in the book. On entry it
 * passes the map stored under UNFLOWED_PEOPLE to the panel. On leaving it sets
 * REQUESTED_UNFLOWED_APPROVAL to true. Back leads to the production ID step only when that step
 * was requested; otherwise there is no back target and the back button is disabled.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.awt.image.BufferedImage;
import java.util.Map;

public class ApproveUnflowedPeoplePanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = ApproveUnflowedPeoplePanelDescriptor.class.getName();
	
	public ApproveUnflowedPeoplePanelDescriptor(ApproveUnflowedPeoplePanel approveUnflowedPeoplePanel) {
		super(IDENTIFIER, approveUnflowedPeoplePanel);
	}

	@Override
	public Object getBackPanelDescriptor() {
		
		Object backPanelDescriptor = null;
		
		Wizard wizard = getWizard();
		
		if (wizard != null) {
			Boolean requestedProductionId = (Boolean)wizard.getWizardProperty(SubmissionConstants.REQUESTED_PRODUCTION_ID);
			// The null check avoids an unboxing NullPointerException; a missing property and false
			// both mean no back step.
			if (requestedProductionId != null && requestedProductionId) {
				backPanelDescriptor = ProductionIdPanelDescriptor.IDENTIFIER;
			}
		}
		
		return backPanelDescriptor;
		
	}

	@Override
	public Object getNextPanelDescriptor() {
		return ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER;
	}

	@Override
	protected boolean enableBackButtonWhenShown() {
		// Enabled only when the production ID step was requested, matching getBackPanelDescriptor.
		return getBackPanelDescriptor() != null;
	}

	@Override
	protected boolean enableCancelButtonWhenShown() {
		return true;
	}

	@Override
	protected boolean enableNextButtonWhenShown() {
		return true;
	}

	@Override
	protected void setupPanel(Wizard wizard) {
		
		if (wizard != null) {
			
			// The property must hold a non-null map, since setUnusedPeople calls keySet on it
			// straight away.
			Map<Person, BufferedImage> unflowed = (Map<Person, BufferedImage>)wizard.getWizardProperty(SubmissionConstants.UNFLOWED_PEOPLE);
			
			((ApproveUnflowedPeoplePanel)getPanelComponent()).setUnusedPeople(unflowed);
			
		}
		
	}

	@Override
	protected void commitPanel(Wizard wizard) {
		
		if (wizard != null) {
			// Whenever commit runs with a wizard, the flag is set to true, with no value read from
			// the panel.
			wizard.setWizardProperty(SubmissionConstants.REQUESTED_UNFLOWED_APPROVAL, true);
		}
		
	}

}
