/*
 * Drives the job-number page as the wizard's first step, so there is no back page and the back
 * button is disabled. When the page is shown, it loads the stored production ID from the shared
 * ExportProperties into the panel. On commit, it writes the entered ID back and persists it
 * through the DataStore. The following page depends on whether the wizard holds any unflowed
 * people.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.util.Map;

public class ProductionIdPanelDescriptor extends AbstractFormPanelDescriptor {

    public static final String IDENTIFIER = ProductionIdPanelDescriptor.class
            .getName();

    private final DataStore store;

    public ProductionIdPanelDescriptor(ProductionIdPanel panel,
            DataStore store) {
        super(IDENTIFIER, panel);
        this.store = Preconditions.checkNotNull(store);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return null;
    }

    @Override
    public Object getNextPanelDescriptor() {
        Object nextPanelDescriptor = null;
        Wizard wizard = getWizard();
        if (wizard != null) {
            // A non-empty UNFLOWED_PEOPLE map sends the user to approve those people first; a
            // missing or empty map goes straight to book setup options. With no wizard attached,
            // the next page is null.
            Map<?, ?> unflowed = (Map<?, ?>) wizard
                    .getWizardProperty(SubmissionConstants.UNFLOWED_PEOPLE);
            if (unflowed != null && unflowed.size() > 0) {
                nextPanelDescriptor = ApproveUnflowedPeoplePanelDescriptor.IDENTIFIER;
            }
            else {
                nextPanelDescriptor = ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER;
            }
        }
        return nextPanelDescriptor;
    }

    @Override
    protected boolean enableBackButtonWhenShown() {
        return false;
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
            Integer productionId = properties.getProductionId();
            ((ProductionIdPanel) getPanelComponent())
                    .setProductionId(productionId);
        }

    }

    @Override
    protected void commitPanel(Wizard wizard) {
        if (wizard != null) {
            // The wizard flag is set before the ID is read, and it is set even when the panel
            // returns a null ID.
            wizard.setWizardProperty(SubmissionConstants.REQUESTED_PRODUCTION_ID, true);
            Integer productionId = ((ProductionIdPanel) getPanelComponent())
                    .getProductionId();
            ExportProperties properties = (ExportProperties) wizard
                    .getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
            properties.setProductionId(productionId);
            // Update then commit persists the changed properties. The wizard keeps the same
            // ExportProperties object, so later pages see the new ID.
            store.update(properties);
            store.commit();
        }
    }
}
