/*
 * An ErrorPanel preset with the title "Activation Failed".
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.wizards2.ErrorPanel;

public class ActivationFailurePanel extends ErrorPanel {
    public ActivationFailurePanel() {
        super("Activation Failed");
    }
}
