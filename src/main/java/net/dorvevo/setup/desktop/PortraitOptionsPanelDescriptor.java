/*
 * This descriptor handles the portrait options page. It reads and updates the YearbookProperties
 * that an earlier page stored under YEARBOOK_PROPERTIES_PROPERTY. Back depends on that object's
 * cover plan: either custom plan leads to the custom cover page, and any other plan leads to the
 * activation page. On Next a valid form writes the chosen typeface handle and text size into the
 * same properties object in place.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

public class PortraitOptionsPanelDescriptor extends WizardPanelDescriptor {
	public static final String IDENTIFIER = PortraitOptionsPanelDescriptor.class.getName();
	
	public PortraitOptionsPanelDescriptor(PortraitOptionsPanel panel) {
		super(IDENTIFIER, panel);
	}

	@Override
	public Object getBackPanelDescriptor() {
		// This stays null when no wizard is attached, and the method then returns null.
		String nextPanelDescriptor = null;
		Wizard wizard = getWizard();
		if (wizard != null) {
			// A YearbookProperties must already be stored under this key, because a null here
			// would throw on getCoverPlan.
			CoverPlan plan = ((YearbookProperties) wizard.getWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY)).getCoverPlan();
			if (CoverPlan.DORVEVO_CUSTOM.equals(plan) || CoverPlan.OTHER_CUSTOM.equals(plan)) {
				nextPanelDescriptor = CustomCoverPlanPanelDescriptor.IDENTIFIER;
			}
			else {
				nextPanelDescriptor = EnterActivationInformationPanelDescriptor.IDENTIFIER;
			}
		}
		return nextPanelDescriptor;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return CreateDesktopBookPanelDescriptor.IDENTIFIER;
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
		boolean continueToNextPanel = true;
		// Only Next validates and saves. Other commands continue without checking.
		if ("NextButtonActionCommand".equals(actionCommand)) {
			PortraitOptionsPanel panel = (PortraitOptionsPanel) getPanelComponent();
			continueToNextPanel = panel.validateForm();
			if (continueToNextPanel) {
				// Save any bindings to the wizard model.
				Wizard wizard = getWizard();
				if (wizard != null) {
					YearbookProperties properties = (YearbookProperties) wizard.getWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY);
					// The font combo is registered as required, so after a passing validation the
					// typeface should be non-null before getHandle is called.
					properties.setPortraitTypeface(panel.getPortraitTypeface().getHandle());
					properties.setPortraitTextSize(panel.getPortraitFontSize());
				}
			}
		}
		return continueToNextPanel;
	}
}
