package com.cyrolin.dorvevo.wizards;

/**
 * thrown when a requested Wizard panel is not defined in the wizard
 */
public class WizardPanelNotFoundException extends RuntimeException {

}
