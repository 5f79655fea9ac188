/*
 * Describes the size page. It creates the SizeWizardPanel, sends Next to the group page and Back
 * to the category page, and on first display writes the Medium default through the panel.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class SizeWizardPanelDescriptor extends WizardPanelDescriptor {
    public static final String IDENTIFIER = SizeWizardPanelDescriptor.class.getName();
    private SizeWizardPanel panel = null;
    /**
     * Set after the first display, so later visits keep whatever size the user picked instead of
     * resetting it to Medium.
     */
    private boolean sizeStored = false;

    public SizeWizardPanelDescriptor() {
        super();
        super.setPanelDescriptorIdentifier(IDENTIFIER);
        panel = new SizeWizardPanel(this);
        super.setPanelComponent(panel);
    }

    public Object getNextPanelDescriptor() {
        return GroupWizardPanelDescriptor.IDENTIFIER;
    }

    public Object getBackPanelDescriptor() {
        return CategoryWizardPanelDescriptor.IDENTIFIER;
    }

    /**
     * Medium is stored the first time the page is shown, so "imageSize" is set even when no button is
     * clicked.
     */
    public void aboutToDisplayPanel() {
        // All three navigation buttons are re-enabled each time this page is shown.
        getWizard().setNextFinishButtonEnabled(true);
        getWizard().setBackButtonEnabled(true);
        getWizard().setCancelButtonEnabled(true);
        if (!sizeStored) {
            panel.sizeRadioAction(2);
            sizeStored = true;
        }
    }

}
