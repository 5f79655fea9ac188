/*
 * Drives the final page of an online submission, with the same two save actions as the offline
 * page. It differs in where the exported data comes from, which depends on the working store's
 * exact class. If the working store is exactly a SQLiteDataStore, it uses the exported store from
 * the wizard property, registering it when shown and closing and unregistering it on finish.
 * Otherwise it uses the working store itself and leaves the manager untouched. A working directory
 * is only set when the store used is exactly a SQLiteDataStore.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.io.File;

public class SubmittedOnlineConclusionPanelDescriptor extends
		WizardPanelDescriptor {
	public static final String IDENTIFIER = SubmittedOnlineConclusionPanelDescriptor.class.getName();
	private final CreatePreviewFileAction previewAction;
	private final CreateProductionFormFileAction formAction;
	/**
	 * The runtime class of this store selects the mode used in aboutToDisplayPanel and
	 * finishingPanel.
	 */
	private final DataStore store;
	private final DataStoreManager stores;

	public SubmittedOnlineConclusionPanelDescriptor(
		SubmittedOnlineConclusionPanel panel, AttachmentManager attachments, BookSection section, DataStore store,
		DataStoreManager stores, DialogServices dialogs, DorveVoResources resources) {
		super(IDENTIFIER, panel);
		this.store = Preconditions.checkNotNull(store);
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
			wizard.setCancelButtonEnabled(false);
			
			DataStore exportedStore = null;
			// This compares exact classes, not instanceof, so a subclass of SQLiteDataStore takes
			// the else branch and uses the working store directly.
			if (SQLiteDataStore.class.equals(store.getClass())) {
				exportedStore = (DataStore) wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
				stores.putDataStore(exportedStore);
			} else {
				exportedStore = store;
			}
			ExportProperties export = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// The directory stays null for any store that is not exactly a SQLiteDataStore, and
			// the save actions receive that null.
			File workingDirectory = null;
			if (exportedStore != null && SQLiteDataStore.class.equals(exportedStore.getClass())) {
				workingDirectory = ((SQLiteDataStore) exportedStore).getFile().getParentFile();
			}

			previewAction.setStore(exportedStore);
			previewAction.setWorkingDirectory(workingDirectory);
			// As on the offline page, no Cover gives null and more than one Cover throws.
			formAction.setCover(Iterables.getOnlyElement(exportedStore.list(Cover.class), null));
			formAction.setExport(export);
			formAction.setWorkingDirectory(workingDirectory);
		}
	}

	@Override
	public boolean finishingPanel(String actionCommand) {
		Wizard wizard = getWizard();
		if (wizard != null) {
			// This repeats the test from aboutToDisplayPanel, so only a store registered there is
			// closed and removed; the working store itself is never closed here.
			if (SQLiteDataStore.class.equals(store.getClass())) {
				DataStore exportedStore = (DataStore) wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
				exportedStore.close();
				stores.removeDataStore(exportedStore);
			}
		}
		return true;
	}
}
