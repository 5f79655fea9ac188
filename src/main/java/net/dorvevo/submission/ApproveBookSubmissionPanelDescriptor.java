/*
 * Wizard step that shows the submitter stored in the export properties and, on leaving, writes the
 * edited submitter back and commits the data store. setupPanel and commitPanel both read the
 * export properties from the wizard under SubmissionConstants.EXPORT_PROPERTIES, so that property
 * must be set before this step is shown. Back always leads to special instructions, and next
 * depends on the concrete class of the store given at construction.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class ApproveBookSubmissionPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = ApproveBookSubmissionPanelDescriptor.class.getName();
	
	private final DataStore store;
	
	public ApproveBookSubmissionPanelDescriptor(ApproveBookSubmissionPanel approveBookSubmissionPanel, DataStore store) {
		super(IDENTIFIER, approveBookSubmissionPanel);
		// Guava's checkNotNull throws NullPointerException here, so a descriptor can never hold a
		// null store.
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return SpecialInstructionsPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		Object nextPanelDescriptor = null;
		
		// This compares exact classes, so a subclass of HttpDataStore goes to the submission
		// method step, not the upload step.
		if (HttpDataStore.class.equals(store.getClass())) {
			nextPanelDescriptor = UploadOnlineBookPanelDescriptor.IDENTIFIER;
		} else {
			nextPanelDescriptor = SubmissionMethodPanelDescriptor.IDENTIFIER;
		}
		
		return nextPanelDescriptor;
	}

	@Override
	protected boolean enableBackButtonWhenShown() {
		return true;
	}

	@Override
	protected boolean enableCancelButtonWhenShown() {
		return true;
	}

	@Override
	protected boolean enableNextButtonWhenShown() {
		return true;
	}

	@Override
	protected void setupPanel(Wizard wizard) {
		// With a null wizard nothing is set and the panel keeps its earlier submitter text.
		if (wizard != null) {
			
			ExportProperties properties = (ExportProperties)wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			ApproveBookSubmissionPanel panel = (ApproveBookSubmissionPanel)getPanelComponent();
			
			panel.setSubmitter(properties.getSubmitter());
			
		}
		
	}

	@Override
	protected void commitPanel(Wizard wizard) {
		
		if (wizard != null) {
			
			ApproveBookSubmissionPanel panel = (ApproveBookSubmissionPanel)getPanelComponent();
			ExportProperties properties = (ExportProperties)wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			// The submitter is copied into the properties before update, and commit runs after
			// update, so the committed properties carry the panel's value.
			properties.setSubmitter(panel.getSubmitter());
			store.update(properties);
			store.commit();
			
		}
		
	}

}
