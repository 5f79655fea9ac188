/*
 * Describes the proof-options step of the submission wizard. setupPanel loads the send-proof
 * choice, proof contact and proof shipping address from the shared ExportProperties into a
 * SelectProofOptionsPanel. commitPanel writes the choice back, keeps the contact and address only
 * when a proof is requested, and persists everything through the DataStore. The next step is
 * chosen from the binding stored in the same properties.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;

/**
 * This Descriptor presents the user with an option to choose a proof or not.
 * 
 */
public class SelectProofOptionsPanelDescriptor extends AbstractFormPanelDescriptor {
	public static final String IDENTIFIER = SelectProofOptionsPanelDescriptor.class.getName();
	/**
	 * Assigned only in the constructor, after a null check.
	 */
	private DataStore store;

	/**
	 * Constructs this SelectProofOptionsPanelDescriptor.
	 * 
	 * @param panel
	 *            The {@link FormPanel}.
	 * 
	 * @param store
	 *            The {@link DataStore}.
	 */
	public SelectProofOptionsPanelDescriptor(FormPanel panel, DataStore store) {
		super(IDENTIFIER, panel);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return SchoolPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		// The result stays null when there is no wizard or when the binding is none of the four
		// values tested below.
		Object nextPanelDescriptor = null;
		Wizard wizard = getWizard();
		if (wizard != null) {
			// Based on whether we have soft cover features or hard cover features, use that panel.
			ExportProperties export = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// For example, SOFT_PERFECT_BOUND leads to the soft cover features step and
			// SMYTH_SEWN_HARD_COVER to the hard cover features step.
			Binding binding = export.getBinding();
			if (Binding.SOFT_SADDLE_STAPLED.equals(binding)
					|| Binding.SOFT_PERFECT_BOUND.equals(binding)) {
				nextPanelDescriptor = SoftCoverFeaturesPanelDescriptor.IDENTIFIER;
			} else if (Binding.STANDARD_HARD_COVER.equals(binding)
					|| Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {
				nextPanelDescriptor = HardCoverFeaturesPanelDescriptor.IDENTIFIER;
			}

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
		if (wizard != null) {
			ExportProperties export = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			SelectProofOptionsPanel panel = (SelectProofOptionsPanel) getPanelComponent();
			// A null send-proof value selects neither radio button, so the user must still choose
			// one.
			panel.setSendProof(export.getSendProof());
			panel.setContact(export.getProofContact());
			panel.setAddress(export.getProofShippingAddress());
		}
	}

	@Override
	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			SelectProofOptionsPanel panel = (SelectProofOptionsPanel) getPanelComponent();
			ExportProperties export = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			Boolean sendProof = panel.getSendProof();
			export.setSendProof(sendProof);
			// A null choice is treated like a refusal and takes the else branch.
			if (sendProof != null && sendProof) {
				Contact contact = panel.getContact();
				Address address = panel.getAddress();
				// Either value may be null when its fields were left empty, because getContact
				// needs a name and getAddress needs all four address parts.
				export.setProofContact(contact);
				export.setProofShippingAddress(address);
			} else {
				// Clearing both values means a contact and address entered earlier are not kept
				// once the user waives the proof.
				export.setProofContact(null);
				export.setProofShippingAddress(null);
			}
			// The properties are updated before commit is called, so the commit includes the proof
			// settings.
			store.update(export);
			store.commit();
		}
	}
}
