package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Descriptor for the group step. Its Back target depends on the image type chosen earlier.
 */
public class GroupWizardPanelDescriptor extends WizardPanelDescriptor {
    /**
     * Unique identifier
     */
    public static final String IDENTIFIER = GroupWizardPanelDescriptor.class.getName();

    /**
     * Default constructor
     */
    public GroupWizardPanelDescriptor() {
        super();

        // Set the panel identifier
        super.setPanelDescriptorIdentifier(IDENTIFIER);
        super.setPanelComponent(new GroupWizardPanel(this));
    }

    /*
     * Get the next panel
     * 
     * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getNextPanelDescriptor()
     */
    @Override
    public Object getNextPanelDescriptor() {
        return ProgressWizardPanelDescriptor.IDENTIFIER;
    }

    /*
     * Get the previous panel
     * 
     * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getBackPanelDescriptor()
     */
    @Override
    public Object getBackPanelDescriptor() {
        // Get the image type
        Wizard wizard = getWizard();
        PictureRole role = (PictureRole) wizard.getWizardProperty("imageType");

        // Figure out the return value
        Object backDescriptor = null;
        // Candid images reach this step from the size step, and all other roles from the category
        // step. "imageType" is seeded as Candid, so it is never null at the start.
        if (role.equals(PictureRole.Candid)) {
            backDescriptor = SizeWizardPanelDescriptor.IDENTIFIER;
        }
        else {
            backDescriptor = CategoryWizardPanelDescriptor.IDENTIFIER;
        }

        return backDescriptor;
    }

    /*
     * This code displays the panel
     * 
     * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#aboutToDisplayPanel()
     */
    @Override
    public void aboutToDisplayPanel() {
        // Get the image type
        Wizard wizard = getWizard();
        PictureRole role = (PictureRole) wizard.getWizardProperty("imageType");

        // Update the panel type
        GroupWizardPanel panel = (GroupWizardPanel) getPanelComponent();
        // setType repopulates the group list from the data store every time this panel is shown.
        panel.setType(role);

        // Update the next button
        getWizard().setNextFinishButtonEnabled(true);
        getWizard().setBackButtonEnabled(true);
        getWizard().setCancelButtonEnabled(true);
    }

}
