/*
 * This descriptor handles the satellite options page, with fixed Back and Next targets and all
 * three wizard buttons enabled on display. On Next with a valid form, it builds a fresh
 * YearbookProperties marked as a satellite desktop book and fills it from the panel's page count
 * and page size. It then stores that object under YEARBOOK_PROPERTIES_PROPERTY, replacing whatever
 * an earlier pass stored there.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.util.UUID;

public class SatelliteOptionsPanelDescriptor extends WizardPanelDescriptor {
	public static final String IDENTIFIER = SatelliteOptionsPanelDescriptor.class.getName();
	
	public SatelliteOptionsPanelDescriptor(SatelliteOptionsPanel panel) {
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
	public Object getBackPanelDescriptor() {
		return SelectBookRolePanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return CreateDesktopBookPanelDescriptor.IDENTIFIER;
	}

	@Override
	public boolean finishingPanel(String actionCommand) {
		// Only the Next action validates and stores properties; Back and Cancel leave the panel unchecked.
		SatelliteOptionsPanel panel = (SatelliteOptionsPanel) getPanelComponent();
		boolean next = Wizard.NEXT_BUTTON_ACTION_COMMAND.equals(actionCommand);
		// Short-circuiting means a non-Next command returns true without validation, while Next
		// returns the validation result.
		boolean displayNextPanel = !next || panel.validateForm();
		if (next && displayNextPanel) {
			Wizard wizard = getWizard();
			if (wizard != null) {
				// Properties are built on a throwaway handle with random ids.
				ResourceHandle fakeHandle = new ResourceHandle(new DataStoreHandle(UUID.randomUUID(), 0L, ""), UUID.randomUUID());
				YearbookProperties properties = new YearbookProperties(fakeHandle);
				properties.setBookRole(BookRole.SATELLITE);
				properties.setYearbookPlan(YearbookPlan.DORVEVO_DESKTOP);
				properties.setApplicationVersion(13);
				properties.setExpectedPageCount(panel.getExpectedPageCount());
				properties.setBodySize(panel.getPageSize());
				// A new object is stored each time Next passes, so any values set on an earlier
				// one are dropped.
				wizard.setWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY, properties);
			}
		}
		return displayNextPanel;
	}
}
