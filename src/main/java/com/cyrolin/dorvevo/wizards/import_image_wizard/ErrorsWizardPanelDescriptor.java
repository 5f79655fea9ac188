package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class ErrorsWizardPanelDescriptor extends WizardPanelDescriptor {
    /**
     * Unique identifier
     */
    public static final String IDENTIFIER = ErrorsWizardPanelDescriptor.class.getName();

    /**
     * Default constructor
     */
    public ErrorsWizardPanelDescriptor() {
        super();

        // Set the panel identifier
        super.setPanelDescriptorIdentifier(IDENTIFIER);
        super.setPanelComponent(new ErrorsWizardPanel(this));
    }

    /*
     * Get the next panel
     * 
     * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getNextPanelDescriptor()
     */
    @Override
    public Object getNextPanelDescriptor() {
        // The errors panel is always the last step. Next acts as Finish.
        return WizardPanelDescriptor.FINISH;
    }

    /*
     * Get the previous panel
     * 
     * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getBackPanelDescriptor()
     */
    @Override
    public Object getBackPanelDescriptor() {
        return GroupWizardPanelDescriptor.IDENTIFIER;
    }

    /*
     * This code displays the panel
     * 
     * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#aboutToDisplayPanel()
     */
    @Override
    public void aboutToDisplayPanel() {
        // Update the error list
        ((ErrorsWizardPanel) getPanelComponent()).updateErrorList();

        // Update the next button
        getWizard().setNextFinishButtonEnabled(true);
        // Back is disabled on this panel, so getBackPanelDescriptor is not reached from the
        // button.
        getWizard().setBackButtonEnabled(false);
        getWizard().setCancelButtonEnabled(true);
    }

}
