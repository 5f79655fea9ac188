/*
 * Final step after an online submission is cancelled, reached from the cancel confirmation once
 * the exported SQLite store has been opened. The constructor creates two save actions, one for the
 * PDF proof and one for the production form, and attaches them and their progress bars to the
 * panel. aboutToDisplayPanel disables Cancel, registers the store with the DataStoreManager, shows
 * the export file name and gives both actions their store, export data and working directory.
 * finishingPanel closes the store and removes it from the manager, undoing the registration.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.io.File;

public class CancelledSubmissionConclusionPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = CancelledSubmissionConclusionPanelDescriptor.class.getName();
	
	/*
	 * Private constants
	 */
	private static final String DESCRIPTION_LABEL_TEXT_FORMAT =
			"<html>Your export file has been created. The file \"%s\" should be submitted for production." +
			"<br>" +
			"<br>" +
			"It is no longer necessary to send in your PDF proof or your paper production form along with your book submission. " +
			"However, if you would like to save a copy of the preview PDF or production form for your future reference you can use " + 
			"the save buttons below."
			+ "</html>";
	
	/*
	 * Data fields
	 */
	private final CreatePreviewFileAction previewAction;
	private final CreateProductionFormFileAction formAction;
	private final DataStoreManager stores;
	
	public CancelledSubmissionConclusionPanelDescriptor(CancelledSubmissionConclusionPanel panel,
			AttachmentManager attachments,
			BookSection section,
			DataStoreManager stores,
			DialogServices dialogs,
			DorveVoResources resources) {
		super(IDENTIFIER, panel);
		
		// Check parameters
		this.stores = Preconditions.checkNotNull(stores);
		
		// Construct actions
		previewAction = new CreatePreviewFileAction("Save PDF Proof",
				resources.getIcon(DorveVoResources.DorveVoIcon.Save, DorveVoResources.IconSize.Small),
				attachments,
				section,
				dialogs,
				panel.getSavePreviewProgressBar());
		formAction = new CreateProductionFormFileAction(
				"Save Production Form", 
				resources.getIcon(DorveVoResources.DorveVoIcon.Save, DorveVoResources.IconSize.Small),
				section,
				dialogs,
				resources,
				panel.getSaveProductionFormProgressBar());
		
		// Set actions
		panel.setSavePreviewAction(previewAction);
		panel.setSaveProductionFormAction(formAction);
	}

	@Override
	public Object getNextPanelDescriptor() {
		// FINISH makes this the last step, so the wizard ends after finishingPanel.
		return FINISH;
	}
	
	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			wizard.setCancelButtonEnabled(false);
			
			// Get basic wizard data
			ExportProperties export = (ExportProperties)wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// The cast assumes EXPORTED_DATA_STORE holds the SQLiteDataStore that
			// CancelUploadPanelDescriptor opened.
			@SuppressWarnings("unchecked")
			SQLiteDataStore store = (SQLiteDataStore)wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
			File storeFile = store.getFile();
			// The directory containing the exported store file becomes the working directory for
			// both save actions.
			File workingDirectory = storeFile.getParentFile();
			
			// Store the working data store
			stores.putDataStore(store);
			
			// Set local component state
			CancelledSubmissionConclusionPanel panel = (CancelledSubmissionConclusionPanel)getPanelComponent();
			// For an exported file named book.db, the description reads The file "book.db" should
			// be submitted.
			panel.setDescriptionLabelText(String.format(DESCRIPTION_LABEL_TEXT_FORMAT, storeFile.getName()));
			
			// Set local action state
			previewAction.setStore(store);
			previewAction.setWorkingDirectory(workingDirectory);
			formAction.setExport(export);
			formAction.setWorkingDirectory(workingDirectory);
		}
	}
	
	@Override
	public boolean finishingPanel(String actionCommand) {
		Wizard wizard = getWizard();
		if (wizard != null) {
			// Close upload data store
			@SuppressWarnings("unchecked")
			SQLiteDataStore store = (SQLiteDataStore)wizard.getWizardProperty(
					SubmissionConstants.EXPORTED_DATA_STORE);
			// The store is closed before it is removed from the manager, matching the
			// open-then-register order used on the way in.
			store.close();
			
			// Remove from manager
			stores.removeDataStore(store);
		}
		
		return true;
	}

}
