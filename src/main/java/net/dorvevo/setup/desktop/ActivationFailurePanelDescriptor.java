/*
 * Wizard step shown when activation fails: it wraps ActivationFailurePanel under its class-name
 * identifier, sends Back to activation entry and sends Next on to standard options.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;

public class ActivationFailurePanelDescriptor extends
        AbstractErrorPanelDescriptor {
    /**
     * The identifier of this panel descriptor.
     */
    public static final String IDENTIFIER = ActivationFailurePanelDescriptor.class
            .getName();

    public ActivationFailurePanelDescriptor(ActivationFailurePanel panel) {
        super(IDENTIFIER, panel);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return EnterActivationInformationPanelDescriptor.IDENTIFIER;
    }

    @Override
    public Object getNextPanelDescriptor() {
        // Next does not retry activation; setup continues with the standard options panel.
        return StandardOptionsPanelDescriptor.IDENTIFIER;
    }

    @Override
    protected String getDefaultThrowableMessage() {
        return "";
    }
}
