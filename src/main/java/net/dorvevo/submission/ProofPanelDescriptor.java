/*
 * Connects the proof page to the wizard's shared ExportProperties. When the page is shown, it
 * copies the stored proof choice, contact and shipping address into the panel. On commit, it
 * copies the panel's current values back and persists them through the DataStore. Navigation
 * depends on the section and brand fixed at construction. Back goes to school selection for covers
 * and to book quantity otherwise, and next also depends on the cover binding.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

/**
 * A panel descriptor used to customize the behavior of a panel whose
 * underlying component is a {@code ProofPanel}.
 */
public class ProofPanelDescriptor extends AbstractFormPanelDescriptor {

    public static final String IDENTIFIER = ProofPanelDescriptor.class
            .getName();

    private final BookSection section;
    private final Brand brand;
    private final DataStore store;

    public ProofPanelDescriptor(FormPanel panel, BookSection section,
            Brand brand, DataStore store) {
        super(IDENTIFIER, panel);
        // Section and brand are checked for null once here, so navigation compares them without
        // further null checks.
        this.section = Preconditions.checkNotNull(section);
        this.brand = Preconditions.checkNotNull(brand);
        this.store = Preconditions.checkNotNull(store);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return BookSection.COVER.equals(section) ? SchoolPanelDescriptor.IDENTIFIER
                : BookQuantityPanelDescriptor.IDENTIFIER;
    }

    @Override
    public Object getNextPanelDescriptor() {
        Object nextPanelDescriptor = null;
        // Only an DORVEVO cover branches by binding, to soft- or hard-cover features. A binding
        // outside these four, or a missing wizard, gives a null next page. Every other brand or
        // section goes to shipping.
        if (BookSection.COVER.equals(section) && Brand.DORVEVO.equals(brand)) {
            Wizard wizard = getWizard();
            if (wizard != null) {
                ExportProperties export = (ExportProperties) wizard
                        .getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
                // Example: a Brand.DORVEVO cover with SOFT_PERFECT_BOUND goes to the soft-cover
                // page, and one with SMYTH_SEWN_HARD_COVER goes to the hard-cover page.
                Binding binding = export.getBinding();
                if (Binding.SOFT_SADDLE_STAPLED.equals(binding)
                        || Binding.SOFT_PERFECT_BOUND.equals(binding)) {
                    nextPanelDescriptor = SoftCoverFeaturesPanelDescriptor.IDENTIFIER;
                }
                else if (Binding.STANDARD_HARD_COVER.equals(binding)
                        || Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {
                    nextPanelDescriptor = HardCoverFeaturesPanelDescriptor.IDENTIFIER;
                }
            }
        }
        else {
            nextPanelDescriptor = ShippingPanelDescriptor.IDENTIFIER;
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
            ExportProperties properties = (ExportProperties) wizard
                    .getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
            Boolean sendProof = properties.getSendProof();
            Contact contact = properties.getProofContact();
            Address address = properties.getProofShippingAddress();
            ProofPanel panel = (ProofPanel) getPanelComponent();
            // The panel setters only queue their updates on the event thread, so the fields are
            // filled shortly after this method returns rather than during it.
            panel.setProofRequested(sendProof);
            panel.setProofContact(contact);
            panel.setProofAddress(address);
        }
    }

    @Override
    protected void commitPanel(Wizard wizard) {
        if (wizard != null) {
            ProofPanel panel = (ProofPanel) getPanelComponent();
            // The contact is null when the name has no value, and the address is null unless all
            // four of its fields have values. These nulls go into the properties setters
            // unchanged.
            Boolean sendProof = panel.getProofRequested();
            Contact contact = panel.getProofContact();
            Address address = panel.getProofAddress();
            ExportProperties properties = (ExportProperties) wizard
                    .getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
            properties.setSendProof(sendProof);
            properties.setProofContact(contact);
            properties.setProofShippingAddress(address);
            // Update then commit stores the changed properties. The wizard keeps the same object,
            // so later pages see the new proof settings.
            store.update(properties);
            store.commit();
        }
    }
}
