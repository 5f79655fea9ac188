/*
 * Unchecked exception that WizardModel throws when asked to make an unregistered id current.
 */
package com.cyrolin.dorvevo.wizards2;

public class WizardPanelNotFoundException extends RuntimeException {

    //  default constructor
    public WizardPanelNotFoundException() {
        super();
    }
    
    public WizardPanelNotFoundException(final String msg) {
        super(msg);
    }
}
