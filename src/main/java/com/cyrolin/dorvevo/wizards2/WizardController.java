package com.cyrolin.dorvevo.wizards2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Turns button action commands into panel navigation. Every handler first gives the current
 * descriptor's finishingPanel the chance to react.
 */
public class WizardController
        implements ActionListener {
    private Wizard wizard;

    // Constructor
    public WizardController(Wizard w) {
        wizard = w;
    }

    // =========================================================================
    // Action Listener Implementation
    // =========================================================================
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if (cmd.equals(Wizard.CANCEL_BUTTON_ACTION_COMMAND)) {
            cancelButtonPressed();
        } else if (cmd.equals(Wizard.BACK_BUTTON_ACTION_COMMAND)) {
            backButtonPressed();
        } else if (cmd.equals(Wizard.NEXT_BUTTON_ACTION_COMMAND)) {
            nextButtonPressed();
        } else if (cmd.endsWith(Wizard.SKIP_BUTTON_ACTION_COMMAND)) {
            skipButtonPressed();
        } else if (Wizard.FINISH_BUTTON_ACTION_COMMAND.equals(cmd)) {
            finishButtonPressed();
        }
    }

    // =========================================================================
    // Main Operations Independent of User Interface
    // =========================================================================

    /**
     * This method will be used by the description panel implementations in
     * order to move the experience to the previous panel.  This method
     * works only if a previous panel exists.
     */
    public void displayPreviousPanel() {
        // Behaves exactly like pressing Back, including the finishingPanel call. With no back
        // target the wizard closes with the error code.
        backButtonPressed();
    }

    /**
     * This method will be used by the description panel implementations in
     * order to move the experience to the next panel.  This method
     * works only if a next panel exists.
     */
    public void displayNextPanel() {
        nextButtonPressed();
    }

    // =========================================================================
    // Dialog Modifiers
    // =========================================================================

    /**
     * Closes the Wizard with the finish return code.
     */
    public void closeWizard() {
        wizard.close(Wizard.FINISH_RETURN_CODE);
    }

    /**
     * Closes the Wizard with the given return code, for example to quit the
     * wizard due to an error condition.
     */
    public void closeWizard(int returnCode) {
        wizard.close(returnCode);
    }

    // =========================================================================
    // Internal Operations Specific to User Interface
    // =========================================================================

    // Called when the skip button is pressed from the user interface.
    private void skipButtonPressed() {
        // Skip ignores finishingPanel's result and always moves on. A null skip target closes the
        // wizard with the error code.
        WizardModel model = wizard.getModel();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

        descriptor.finishingPanel(Wizard.SKIP_BUTTON_ACTION_COMMAND);

        Object skipPanelDescriptor = descriptor.getSkipPanelDescriptor();
        wizard.setCurrentPanel(skipPanelDescriptor);
    }

    // Called when the cancel button is pressed from the user interface.
    private void cancelButtonPressed() {
        WizardModel model = wizard.getModel();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

        // Cancel closes the wizard only if the panel returns true. Otherwise the current panel
        // stays shown.
        boolean closeWizard = descriptor.finishingPanel(Wizard.CANCEL_BUTTON_ACTION_COMMAND);
        if (closeWizard) {
            wizard.close(Wizard.CANCEL_RETURN_CODE);
        }
    }

    private void finishButtonPressed() {
        WizardModel model = wizard.getModel();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

        // Let the current panel finish, then close the wizard regardless of
        // the panel's answer.
        descriptor.finishingPanel(Wizard.FINISH_BUTTON_ACTION_COMMAND);
        wizard.close(Wizard.FINISH_RETURN_CODE);
    }

    private void nextButtonPressed() {
        WizardModel model = wizard.getModel();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

        System.out.println("The current wizard panel is " + descriptor.getPanelDescriptorIdentifier());

        // false keeps the current panel. A FinishIdentifier as the next target closes with the
        // finish code instead of navigating.
        boolean showNextPanel = descriptor.finishingPanel(Wizard.NEXT_BUTTON_ACTION_COMMAND);
        if (showNextPanel) {
            Object nextPanelDescriptor = descriptor.getNextPanelDescriptor();
            if (nextPanelDescriptor instanceof WizardPanelDescriptor.FinishIdentifier) {
                wizard.close(Wizard.FINISH_RETURN_CODE);
            } else {
                wizard.setCurrentPanel(nextPanelDescriptor);
            }
        }
    }

    private void backButtonPressed() {
        WizardModel model = wizard.getModel();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

        // Back ignores the result and always moves to the back target.
        descriptor.finishingPanel(Wizard.BACK_BUTTON_ACTION_COMMAND);

        Object backPanelDescriptor = descriptor.getBackPanelDescriptor();
        wizard.setCurrentPanel(backPanelDescriptor);
    }

    /**
     * Sets the wizard's buttons according to the neighbours of the current panel.
     * This method is called whenever the current panel changes.
     */
    void resetButtonsToPanelRules() {
        WizardModel model = wizard.getModel();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

        // With no current panel all three flags are false. Back is then disabled, Finish hidden,
        // and Next visible but disabled.
        boolean hasPreviousPanel = (descriptor != null && descriptor.getBackPanelDescriptor() != null);
        boolean hasNextPanel = (descriptor != null && descriptor.getNextPanelDescriptor() != null);
        boolean isFinishPanel = (descriptor != null && descriptor.getNextPanelDescriptor() instanceof WizardPanelDescriptor.FinishIdentifier);

        model.setBackButtonEnabled(hasPreviousPanel);
        model.setBackButtonVisible(true);
        model.setCancelButtonEnabled(true);
        model.setCancelButtonVisible(true);
        // Finish and Next exclude each other. A panel whose next target is a FinishIdentifier
        // shows only Finish.
        model.setFinishButtonEnabled(isFinishPanel);
        model.setFinishButtonVisible(isFinishPanel);
        model.setNextButtonEnabled(!isFinishPanel && hasNextPanel);
        model.setNextButtonVisible(!isFinishPanel);
        // Skip is hidden and disabled after every panel change. A panel that offers skipping must
        // turn it back on afterwards.
        model.setSkipButtonEnabled(false);
        model.setSkipButtonVisible(false);
    }
}
