/*
 * Places the cover-options page between the standard-options page and the create-book page, and
 * enables all three navigation buttons when it is shown. On Next it validates the form. If the
 * form is valid and a wizard is attached, it copies the binding, board thickness, paper weight and
 * a fixed color cover format into the shared yearbook properties, and stores the chosen template
 * as a separate wizard property.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

public class SelectCoverOptionsPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER =
		SelectCoverOptionsPanelDescriptor.class.getName();
	
	public SelectCoverOptionsPanelDescriptor(SelectCoverOptionsPanel panel) {
		super(IDENTIFIER, panel);
	}
	
	@Override
	public Object getBackPanelDescriptor() {
		return StandardOptionsPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return CreateDesktopBookPanelDescriptor.IDENTIFIER;
	}
	
	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = this.getWizard();
		
		if (wizard != null) {
			wizard.setCancelButtonEnabled(true);
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
		}
	}

	@Override
	public boolean finishingPanel(String actionCommand) {
		
		boolean continueToNextPanel = true;
		
		// Only Next validates and saves; any other action command returns true and writes nothing.
		if ("NextButtonActionCommand".equals(actionCommand)) {
			
			SelectCoverOptionsPanel panel = (SelectCoverOptionsPanel) this.getPanelComponent();
			
			continueToNextPanel = panel.validateForm();
			
			if (continueToNextPanel) {
				
				Wizard wizard = this.getWizard();
				
				// Without a wizard the form is still validated and true is returned, but nothing
				// is recorded.
				if (wizard != null) {
					
					YearbookProperties yearbook = 
						(YearbookProperties) wizard.getWizardProperty(
							StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY);
					
					yearbook.setBinding(panel.getBinding());
					yearbook.setCoverBoard(panel.getBoardThickness());
					yearbook.setCoverFormat(OutputColorFormat.COLOR);
					yearbook.setCoverPaper(panel.getPaperWeight());
					
					wizard.setWizardProperty(
						StartDesktopBookWizard.COVER_TEMPLATE_PROPERTY, 
						panel.getCoverTemplate());
				}
			}
		}
		
		return continueToNextPanel;
	}
}
