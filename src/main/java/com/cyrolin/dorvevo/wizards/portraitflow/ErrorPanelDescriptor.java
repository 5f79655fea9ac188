package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Panel shown if a problem was encountered while trying to create the
 * portrait flow.  Since a problem has been found, the finish button is the
 * only option to exit the dialog.
 */
public class ErrorPanelDescriptor extends WizardPanelDescriptor {

    /**
     * Identifies the ErrorPanelDescriptor class.
     */
    public static final String IDENTIFIER =
            ErrorPanelDescriptor.class.getName();

    /**
     * Use this as the default value for the error detail, if the error
     * property of the wizard is null.
     */
    public static final String DEFAULT_ERROR_DETAIL =
            "<html>No further details could be found.</html>";

    /**
     * This descriptor owns its own ErrorPanel instance.
     */
    private final ErrorPanel panel = new ErrorPanel();

    /**
     * Constructs the panel descriptor.  Sets the identifier and panel.
     */
    public ErrorPanelDescriptor() {
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

    /**
     * Gets the identifier for back descriptor to be displayed when the
     * back button is pushed.  There is no back descriptor for this panel.
     *
     * @return null because there is no where to go back to.
     */
    @Override
    public Object getBackPanelDescriptor() {
        // No back step; after an error the wizard can only be finished.
        return(null);
    }

    /**
     * Gets the identifier for next descriptor to be displayed when the
     * next button is pushed.  Returning the FINISH constant will cause the
     * wizard to exit.
     *
     * @return WizardPanelDescriptor.FINISH just closes the wizard.
     */
    @Override
    public Object getNextPanelDescriptor() {
        // FINISH closes the wizard instead of naming another panel.
        return(WizardPanelDescriptor.FINISH);
    }

    /**
     * Called before this panel is displayed.  This ensures that the back
     * and cancel buttons are disabled and the finish button is enabled,
     * and shows the error detail.
     */
    @Override
    public void aboutToDisplayPanel() {

        // The back button is disabled for this panel.
        //
        // The finish button is enabled for this panel because a
        // problem has been found and this is the last step.
        //
        // The cancel is disabled for this panel, since the finish button
        // will be push to exit the wizard.

        Wizard wizard = getWizard();

        // With no wizard attached, no buttons change and the detail text is not updated.
        if (wizard != null) {

            wizard.setBackButtonEnabled(false);
            wizard.setNextFinishButtonEnabled(true);
            // Cancel is off, so Finish is the only exit.
            wizard.setCancelButtonEnabled(false);

            // Get the error from the wizard.

            String error = (String)wizard.getWizardProperty(
                    "error_property"
                    );

            // Use the default value if none was specified, otherwise
            // make sure the detail is wrapped in html.

            if (error == null) {
                // A missing error property falls back to the generic message.
                error = DEFAULT_ERROR_DETAIL;
            }
            else if (error != null && !error.startsWith("<html>")) {
                // Wrapping in html lets the JLabel wrap long text. The check is case-sensitive and
                // ignores leading spaces, so text that starts with "<HTML>" or whitespace gets
                // wrapped again.
                error = String.format("<html>%s</html>", error);
            }

            // Set the error detail.

            panel.setErrorDetail(error);
        }
    }
}
