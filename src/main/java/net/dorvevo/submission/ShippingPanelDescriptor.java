/*
 * Connects ShippingPanel to the submission wizard. When the page is set up, it fills the panel
 * from the saved delivery contact and address, or from the school if those are missing. When the
 * page is committed, it copies the panel's contact and address back into the export properties and
 * saves them through the data store. Back always leads to the proof page, while the next page
 * depends on the brand, cover plan, first container and binding.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.util.List;

public class ShippingPanelDescriptor extends AbstractFormPanelDescriptor {

    /**
     * Constants
     */
    public static final String IDENTIFIER = ShippingPanelDescriptor.class.getName();

    /**
     * Instance Fields
     */
    private final Brand brand;
    /**
     * The data store is updated and committed every time commitPanel runs.
     */
    private final DataStore store;


    /**
     * Public Constructor
     */
    public ShippingPanelDescriptor(ShippingPanel panel, Brand brand, DataStore store) {
        super(IDENTIFIER, panel);
        // Both brand and store are required, so a null fails here with a NullPointerException
        // rather than later, during navigation or commit.
        this.brand = Preconditions.checkNotNull(brand);
        this.store = Preconditions.checkNotNull(store);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return ProofPanelDescriptor.IDENTIFIER;
    }

    /**
     * Gives null when no rule matches: no wizard, a brand other than DORVEVO or STAGES, an unlisted
     * cover plan, or a custom cover whose binding isn't one of the four listed.
     */
    @Override
    public Object getNextPanelDescriptor() {
        Object nextPanelDescriptor = null;

        if (Brand.DORVEVO.equals(brand)) {
            Wizard wizard = getWizard();
            if (wizard != null) {

                // An DORVEVO custom cover with a first container leads to the cover
                // features panel for its binding; without one, go to personalization.
                ExportProperties properties = (ExportProperties)
                        wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
                // Examples: DORVEVO_CUSTOM with a first container and SOFT_SADDLE_STAPLED leads to
                // the soft cover page, STANDARD_HARD_COVER leads to the hard cover page, and
                // OTHER_STOCK leads to the stock cover page.
                CoverPlan plan = properties.getCoverPlan();
                if (CoverPlan.DORVEVO_CUSTOM.equals(plan)) {
                    @SuppressWarnings("unchecked")
                    List<BoxContainer> containers = (List<BoxContainer>)
                            wizard.getWizardProperty(SubmissionConstants.CONTAINERS_TO_EXPORT);
                    // Only the first container is checked. A null entry there sends the user to
                    // personalization instead of a cover features page.
                    if (containers.get(0) != null) {
                        Binding binding = properties.getBinding();
                        if (Binding.SOFT_PERFECT_BOUND.equals(binding) ||
                                Binding.SOFT_SADDLE_STAPLED.equals(binding)) {
                            nextPanelDescriptor = SoftCoverFeaturesPanelDescriptor.IDENTIFIER;
                        } else if (Binding.STANDARD_HARD_COVER.equals(binding) ||
                                Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {
                            nextPanelDescriptor = HardCoverFeaturesPanelDescriptor.IDENTIFIER;
                        }
                    } else {
                        nextPanelDescriptor = PersonalizationPanelDescriptor.IDENTIFIER;
                    }
                } else if (CoverPlan.OTHER_CUSTOM.equals(plan)) {
                    nextPanelDescriptor = PersonalizationPanelDescriptor.IDENTIFIER;
                } else if (CoverPlan.OTHER_STOCK.equals(plan)) {
                    nextPanelDescriptor = StockCoverPanelDescriptor.IDENTIFIER;
                }
            }
        } else if (Brand.STAGES.equals(brand)) {
            // STAGES goes to personalization whatever the cover plan, and it does not consult the
            // wizard.
            nextPanelDescriptor = PersonalizationPanelDescriptor.IDENTIFIER;
        }

        return nextPanelDescriptor;
    }

    /**
     * Template Methods
     */
    @Override
    protected boolean enableBackButtonWhenShown() {
        // Back, Cancel and Next are all enabled whenever this page is shown.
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
        // With no wizard, nothing is filled in.
        if (wizard != null) {
            ExportProperties properties = (ExportProperties)
                    wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
            School school = properties.getSchool();
            Contact deliveryContact = properties.getDeliveryContact();
            Address deliveryAddress = properties.getDeliveryAddress();

            ShippingPanel panel = (ShippingPanel) getPanelComponent();
            // Saved delivery data is used only when both the contact and the address exist.
            // Otherwise the school's data is used. setAddress runs before setContact because
            // setContact writes into the group that matches the type the address selected.
            if (deliveryContact != null && deliveryAddress != null) {
                panel.setAddress(deliveryAddress);
                panel.setContact(deliveryContact);
            } else if (school != null) {
                panel.setAddress(school.getAddress());
                // Only the school's name is carried into the contact, and the other Contact
                // arguments stay null.
                panel.setContact(new Contact(null, school.getName(), null, null, null));
            }
        }
    }

    @Override
    protected void commitPanel(Wizard wizard) {
        ShippingPanel panel = (ShippingPanel) getPanelComponent();
        // Either value can be null when the chosen group is incomplete, and each is stored exactly
        // as returned.
        Contact contact = panel.getContact();
        Address address = panel.getAddress();

        ExportProperties properties = (ExportProperties)
                wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
        properties.setDeliveryContact(contact);
        properties.setDeliveryAddress(address);
        // The store is written on every commit of this page, even when nothing changed.
        store.update(properties);
        store.commit();
    }
}
