/*
 * Wizard step between the standard options and desktop book creation. When Next is pressed it
 * checks the cover form. If the check passes, it writes the chosen binding and fixed cover
 * defaults into the shared yearbook properties. It also stores the chosen template as a wizard
 * property.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import net.dorvevo.setup.SetupConstants;

public class SelectCoverOptionsPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = SelectCoverOptionsPanelDescriptor.class.getName();

	public SelectCoverOptionsPanelDescriptor(final SelectCoverOptionsPanel descriptor) {
		super(IDENTIFIER, descriptor);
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
		Wizard wizard = getWizard();
		if(wizard != null) {
			wizard.setCancelButtonEnabled(true);
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
		}
	}

	@Override
	public boolean finishingPanel(final String actionCommand) {
		boolean continueToNextPanel = true;
		if("NextButtonActionCommand".equals(actionCommand)) {
			SelectCoverOptionsPanel panel = (SelectCoverOptionsPanel)getPanelComponent();
			continueToNextPanel = panel.validateForm();
			if(continueToNextPanel) {
				Wizard wizard = getWizard();
				if(wizard != null) {
					// The yearbook properties must already be stored under this key by an earlier
					// step; they are updated in place rather than replaced.
					YearbookProperties properties = (YearbookProperties)wizard.getWizardProperty(SetupConstants.YEARBOOK_PROPERTIES_PROPERTY);
					properties.setBinding(panel.getBinding());
					// Board thickness, cover color format and cover paper are fixed values here,
					// not taken from the form.
					properties.setCoverBoard(BoardThickness._90PT);
					properties.setCoverFormat(OutputColorFormat.COLOR);
					properties.setCoverPaper(PaperWeight._80LB);
					// Runs only after validateForm succeeds, since getCoverTemplate throws when no
					// supported binding is selected.
					wizard.setWizardProperty(SetupConstants.COVER_TEMPLATE_PROPERTY, panel.getCoverTemplate());
				}
			}
		}
		return continueToNextPanel;
	}
}
