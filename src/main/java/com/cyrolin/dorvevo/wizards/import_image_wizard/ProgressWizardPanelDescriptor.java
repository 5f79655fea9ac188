/*
 * Describes the import progress page. It builds a ProgressWizardPanel bound to itself, locks the
 * Next/Finish, Back and Cancel buttons, and then starts the background import when the page is
 * about to show.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.io.File;

public class ProgressWizardPanelDescriptor extends WizardPanelDescriptor {
    public static final String IDENTIFIER = ProgressWizardPanelDescriptor.class.getName();

    public ProgressWizardPanelDescriptor() {
        super.setPanelDescriptorIdentifier(IDENTIFIER);
        super.setPanelComponent(new ProgressWizardPanel(this));
    }

    public Object getNextPanelDescriptor() {
        // Next always names the errors page; the panel closes the wizard itself when there are no
        // errors.
        return ErrorsWizardPanelDescriptor.IDENTIFIER;
    }

    public Object getBackPanelDescriptor() {
        Wizard wizard = getWizard();
        File[] fileList = (File[]) wizard.getWizardProperty("fileList");
        // Goes back to image selection when no files were chosen (the list is null or empty);
        // otherwise it goes back to the group page.
        if (fileList == null || fileList.length == 0) {
            return ImageSelectWizardPanelDescriptor.IDENTIFIER;
        }
        return GroupWizardPanelDescriptor.IDENTIFIER;
    }

    public void aboutToDisplayPanel() {
        // The buttons are disabled before the import thread starts, so the panel's later check of
        // the Next/Finish state sees false.
        getWizard().setNextFinishButtonEnabled(false);
        getWizard().setBackButtonEnabled(false);
        getWizard().setCancelButtonEnabled(false);
        ((ProgressWizardPanel) getPanelComponent()).startImportingImages();
    }

}
