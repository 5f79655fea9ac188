/*
 * Connects the job selection page to the wizard. On display it fills the panel from the
 * "available_data_stores" property, and when Next is pressed it stores the chosen entry's handle
 * under "selected_data_store" for the opening page. Back returns to login.
 */
package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.util.List;

public class JobSelectionPanelDescriptor extends WizardPanelDescriptor {
	public static final String IDENTIFIER = JobSelectionPanelDescriptor.class.getName();

	public JobSelectionPanelDescriptor(JobSelectionPanel jobSelectionPanel) {
		super(IDENTIFIER, jobSelectionPanel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		// With no job selected, Next stays on this page.
		return ((JobSelectionPanel) getPanelComponent()).getSelectedEntry() != null ? JobOpeningPanelDescriptor.IDENTIFIER : IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return LoginPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();

		if (wizard != null) {
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
			// All three buttons are enabled here, unlike on the progress pages around this one.
			wizard.setCancelButtonEnabled(true);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void displayingPanel() {
		Wizard wizard = getWizard();

		if (wizard != null) {
			// Expects the list placed there by JobLoadingPanelDescriptor when more than one store
			// was found.
			List<RemoteDataStoreListEntry> entries = (List<RemoteDataStoreListEntry>)wizard.getWizardProperty("available_data_stores");
			((JobSelectionPanel) getPanelComponent()).setAvailableDataStores(entries);
		}
	}

	@Override
	public void finishingPanel(String actionCommand) {
		// Only the Next action records a selection; Back and Cancel leave the property unchanged.
		if ("NextButtonActionCommand".equals(actionCommand)) {
			Wizard wizard = getWizard();

			JobSelectionPanel panel = (JobSelectionPanel) getPanelComponent();
			if (wizard != null && panel.getSelectedEntry() != null) {
				wizard.setWizardProperty("selected_data_store", panel.getSelectedEntry()
						.getDataStoreHandle());
			}
		}
	}
}
