/*
 * Drives the final page of an offline submission. The constructor builds two save actions, one for
 * the PDF proof and one for the production or cover form, and binds them to the panel's buttons
 * and progress bars. When the page is shown, it reads the exported SQLite store and the export
 * properties from the wizard, and puts the file name into the text. It also registers the store
 * with the DataStoreManager and points both actions at that store and its folder. On finish it
 * closes the exported store and unregisters it, and from here the only way forward is FINISH.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.io.File;

public class SubmittedByMailConclusionPanelDescriptor extends
		WizardPanelDescriptor {
	public static final String IDENTIFIER = SubmittedByMailConclusionPanelDescriptor.class.getName();
	/**
	 * %s receives only the export file's name, not its full path.
	 */
	private static final String DESCRIPTION_LABEL_TEXT_FORMAT = 
		"<html>Your export file has been created. The file \"%s\" should be submitted for production.<br><br>"
			+ "It is no longer necessary to send in your PDF proof or your paper production form along "
			+ "with your book submission. However, if you would like to save a copy of the preview PDF or "
			+ "production form for your future reference you can use the save buttons below.</html>";
	private final CreatePreviewFileAction previewAction;
	private final CreateProductionFormFileAction formAction;
	private final DataStoreManager stores;

	public SubmittedByMailConclusionPanelDescriptor(
		SubmittedByMailConclusionPanel panel, AttachmentManager attachments, BookSection section, DataStoreManager stores,
		DialogServices dialogs, DorveVoResources resources) {
		super(IDENTIFIER, panel);
		this.stores = Preconditions.checkNotNull(stores);

		previewAction = new CreatePreviewFileAction(
			"Save PDF Proof", 
			resources.getIcon(
				DorveVoResources.DorveVoIcon.Save, 
				DorveVoResources.IconSize.Small),
			attachments,
			section,
			dialogs,
			panel.getSavePreviewProgressBar());
		panel.setSavePreviewAction(previewAction);
		
		// INTERIOR gets the production form label; any other section gets the custom cover form
		// label.
		formAction = new CreateProductionFormFileAction(
			BookSection.INTERIOR.equals(section) ? "Save Production Form" : "Save Custom Cover Form",
			resources.getIcon(
				DorveVoResources.DorveVoIcon.Save, 
				DorveVoResources.IconSize.Small),
			section,
			dialogs,
			resources,
			panel.getSaveProductionFormProgressBar());
		panel.setSaveProductionFormAction(formAction);
	}

	@Override
	public Object getNextPanelDescriptor() {
		return WizardPanelDescriptor.FINISH;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			// Cancel is turned off on arrival, so the wizard can only be finished from this page.
			wizard.setCancelButtonEnabled(false);

			// This cast requires the property to hold a SQLiteDataStore, because the file it
			// exports to is needed below.
			SQLiteDataStore exportedStore = (SQLiteDataStore) wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
			ExportProperties export = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			File exportFile = exportedStore.getFile();
			// The folder that holds the export file becomes the working directory for both save
			// actions.
			File workingDirectory = exportFile.getParentFile();
			SubmittedByMailConclusionPanel panel = (SubmittedByMailConclusionPanel) getPanelComponent();
			panel.setDescriptionLabelText(String.format(DESCRIPTION_LABEL_TEXT_FORMAT, exportFile.getName()));
			
			// This registration is undone by removeDataStore in finishingPanel.
			stores.putDataStore(exportedStore);
			
			previewAction.setStore(exportedStore);
			previewAction.setWorkingDirectory(workingDirectory);
			// getOnlyElement with a default gives null when the store holds no Cover, and throws
			// IllegalArgumentException when it holds more than one.
			formAction.setCover(Iterables.getOnlyElement(exportedStore.list(Cover.class), null));
			formAction.setExport(export);
			formAction.setWorkingDirectory(workingDirectory);
		}
	}

	@Override
	public boolean finishingPanel(String actionCommand) {
		Wizard wizard = getWizard();
		if (wizard != null) {
			SQLiteDataStore exportFile = (SQLiteDataStore) wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
			// The exported store is closed before it is removed from the manager. finishingPanel
			// then returns true whether or not a wizard was present.
			exportFile.close();
			stores.removeDataStore(exportFile);
		}
		return true;
	}
}
