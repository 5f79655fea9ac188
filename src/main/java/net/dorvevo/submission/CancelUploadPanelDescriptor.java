/*
 * Controls the cancel confirmation. Back returns to the desktop book upload step, and Next goes to
 * the cancelled-submission conclusion. On display it disables the wizard's Cancel button. Leaving
 * through Next opens the exported SQLite store held under EXPORTED_DATA_STORE, which the
 * conclusion step then registers and finally closes.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

public class CancelUploadPanelDescriptor extends WizardPanelDescriptor {

	/** {@link WizardPanelDescriptor} identifier. */
	public static final String IDENTIFIER = CancelUploadPanelDescriptor.class.getName();

	public CancelUploadPanelDescriptor(CancelUploadPanel cancelUploadPanel) {
		super(IDENTIFIER, cancelUploadPanel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		return CancelledSubmissionConclusionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return UploadDesktopBookPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			wizard.setCancelButtonEnabled(false);
		}
	}

	@Override
	public boolean finishingPanel(String actionCommand) {
		
		// Only the Next command opens the store; leaving by Back does not open it. The method
		// returns true in every case, so the wizard may always leave this panel.
		if ("NextButtonActionCommand".equals(actionCommand)) {
			Wizard wizard = getWizard();
			if (wizard != null) {
				SQLiteDataStore store = (SQLiteDataStore)wizard.getWizardProperty(
						SubmissionConstants.EXPORTED_DATA_STORE);
				store.open();
			}
		}
		
		return true;
	}

}
