/*
 * Loads the stored special instructions into the panel in setupPanel. commitPanel writes them back
 * and commits the DataStore. The next page is always the approval page.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

/**
 * This wizard page stores the special instructions. Cover books return to hard or soft cover
 * features by binding; all other sections return to page inserts.
 */
public class SpecialInstructionsPanelDescriptor extends AbstractFormPanelDescriptor {
	public static final String IDENTIFIER = SpecialInstructionsPanelDescriptor.class.getName();
	private final BookSection section;
	private final DataStore store;
	
	public SpecialInstructionsPanelDescriptor(final FormPanel panelComponent,
			final BookSection section,
			final DataStore store) {
		super(IDENTIFIER, panelComponent);
		// Both arguments are required; checkNotNull rejects null with a NullPointerException at
		// construction.
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
	}

	public Object getBackPanelDescriptor() {
		Object backPanelDescriptor = null;
		
		if (BookSection.COVER.equals(section)) {
			Binding binding = ((ExportProperties) getWizard().getWizardProperty(
					SubmissionConstants.EXPORT_PROPERTIES)).getBinding();
			// Only STANDARD_HARD_COVER and SMYTH_SEWN_HARD_COVER lead back to the hard cover page.
			// Any other binding, null included, leads back to the soft cover page.
			backPanelDescriptor = Binding.STANDARD_HARD_COVER.equals(binding) || Binding.SMYTH_SEWN_HARD_COVER.equals(binding)
					? HardCoverFeaturesPanelDescriptor.IDENTIFIER : SoftCoverFeaturesPanelDescriptor.IDENTIFIER;
		} else {
			backPanelDescriptor = PageInsertsPanelDescriptor.IDENTIFIER;
		}
		
		return backPanelDescriptor;
	}

	public Object getNextPanelDescriptor() {
		return ApproveBookSubmissionPanelDescriptor.IDENTIFIER;
	}

	protected boolean enableBackButtonWhenShown() {
		return true;
	}

	protected boolean enableCancelButtonWhenShown() {
		return true;
	}

	protected boolean enableNextButtonWhenShown() {
		return true;
	}

	protected void setupPanel(Wizard wizard) {
		if (wizard != null) {
			/* Get values from properties */
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			final SpecialInstructionsPanel panel = (SpecialInstructionsPanel) this.getPanelComponent();
			// The stored string goes to the text area as is, through the panel's queued setter.
			panel.setSpecialInstructions(properties.getSpecialInstructions());
		}
	}

	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			/* Get the panel */
			final SpecialInstructionsPanel panel = (SpecialInstructionsPanel) this.getPanelComponent();
			
			/* Update the properties */
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// The text is stored exactly as typed, including an empty string.
			properties.setSpecialInstructions(panel.getSpecialInstructions());
			
			/* Save the properties */
			store.update(properties);
			// The update is made first and then committed, which persists the new instructions.
			store.commit();
		}
	}
}
