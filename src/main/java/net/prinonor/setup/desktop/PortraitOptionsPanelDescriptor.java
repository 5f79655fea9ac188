/*
 * Handles the portrait options page. On display it enables Cancel, Back and Next. On Next it
 * validates the form and writes the chosen portrait typeface handle and text size into the
 * yearbook properties already stored in the wizard. Back leads to activation entry and Next leads
 * to book creation.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import net.dorvevo.setup.SetupConstants;
import net.dorvevo.setup.desktop.PortraitOptionsPanel;

public class PortraitOptionsPanelDescriptor
	extends WizardPanelDescriptor {
	
	public static final String IDENTIFIER = PortraitOptionsPanelDescriptor.class.getName();
	
	
	
	public PortraitOptionsPanelDescriptor(
			PortraitOptionsPanel panel) {
		
		super(IDENTIFIER, panel);
		
	}
	
	

	@Override
	public Object getBackPanelDescriptor() {
		
		// Null when no wizard is attached.
		String nextPanelDescriptor = null;
		
		Wizard wizard = getWizard();
		if (null != wizard) {
			nextPanelDescriptor = EnterActivationInformationPanelDescriptor.IDENTIFIER;
		}
		
		return nextPanelDescriptor;
		
	}
	
	@Override
	public Object getNextPanelDescriptor() {
		
		return CreateDesktopBookPanelDescriptor.IDENTIFIER;
		
	}
	
	@Override
	public void aboutToDisplayPanel() {
		
final Wizard wizard = getWizard();
		
		if (null != wizard) {
			
			wizard.setCancelButtonEnabled(true);
			
			wizard.setBackButtonEnabled(true);
			
			wizard.setNextFinishButtonEnabled(true);
			
		}
		
	}
	
	@Override
	public boolean finishingPanel(String actionCommand) {
		
		boolean continueToNextPanel = true;
		
		if ("NextButtonActionCommand".equals(actionCommand)) {

			PortraitOptionsPanel panel =
					(PortraitOptionsPanel)getPanelComponent();
			
			// Assigns the validation result and tests it in one step. An invalid form keeps the
			// page open.
			if (continueToNextPanel = panel.validateForm()) {
				
				Wizard wizard = getWizard();
				if (null != wizard) {
					
					// The properties must already be in the wizard from an earlier page. They are
					// changed in place, not replaced.
					YearbookProperties properties =
							(YearbookProperties)wizard.getWizardProperty(
									SetupConstants.YEARBOOK_PROPERTIES_PROPERTY);
					
					properties.setPortraitTypeface(
							panel.getPortraitTypeface().getHandle());
					
					properties.setPortraitTextSize(
							panel.getPortraitFontSize());
					
				}
				
			}
			
		}
		
		return continueToNextPanel;
		
	}

}
