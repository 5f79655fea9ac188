package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Panel descriptor for displaying the category selection panel. This
 * panel allows the user to select between grade, homeroom, or user
 * defined categories.
 */
public class CategoryPanelDescriptor extends WizardPanelDescriptor {

    /**
     * Unique identifier for the panel.
     */
    public static final String IDENTIFIER =
            CategoryPanelDescriptor.class.getName();

    /**
     * Built during field initialisation, before the constructor body, so setPanelComponent
     * receives a finished panel.
     */
    private final CategoryPanel panel = new CategoryPanel();

    /**
     * Sole constructor, which just sets the identifier and sets the panel
     * component.
     */
    public CategoryPanelDescriptor() {
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

    /**
     * Returns the identifier for the next panel.
     *
     * @return The identifier for the next panel.
     */
    @Override
    public Object getNextPanelDescriptor() {
        // Always goes to the group loading panel, whichever category is chosen.
        return(GroupLoadingPanelDescriptor.IDENTIFIER);
    }

    /**
     * Returns the identifier for the back panel.  Since this is the first
     * panel, this has no back panel.
     *
     * @return The identifier for the back panel, which is null for this class.
     */
    @Override
    public Object getBackPanelDescriptor() {
        // A null back identifier means there is no earlier panel.
        return(null);
    }

    /**
     * Called before this panel is displayed.  This method should be used
     * to enable and disable the various buttons (back, next, finish,
     * cancel) for this panel.
     */
    @Override
    public void aboutToDisplayPanel() {

        // The back button is disabled for this panel, since it is the
        // first panel.

        // The next button is enabled.

        // The cancel is enabled for this panel.

        Wizard wizard = getWizard();

        // If no wizard is attached, the buttons are left untouched.
        if (wizard != null) {
            wizard.setBackButtonEnabled(false);
            wizard.setNextFinishButtonEnabled(true);
            wizard.setCancelButtonEnabled(true);
        }
    }

    /**
     * Called just before the panel is about to finished and probably
     * removed from view or replaced from a new panel.  This method
     * should store the selected category so that other
     * panels can use the information as needed.
     *
     * @param action The action command which caused the panel to be
     *               finished.  This panel only cares
     *               about the next button action command (i.e. the action
     *               that causes this panel to show the next panel).  If
     *               the next button was not pushed, then this method
     *               does nothing.
     */
    @Override
    public void finishingPanel(String action) {

        // action must not be null. Only Next stores a choice; any other action leaves the earlier
        // property value unchanged.
        if (action.equals("NextButtonActionCommand")) {

            Wizard wizard = getWizard();

            if (wizard != null) {

                // Later panels must read this exact key. The value is null if no button was
                // selected.
                wizard.setWizardProperty("category_property",
                                         panel.getSelectedCategory()
                        );
            }
        }
    }
}
