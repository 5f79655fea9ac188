package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

/**
 * This panel is shown while creating the adviser's account and asks the
 * user to wait.
 *
 */
public class CreateAdviserPanel extends ProgressPanel {

    /**
     * Progress page shown while the adviser account is set up. The title and message are fixed.
     */
    public CreateAdviserPanel() {
        super("Setting Up Adviser Account",
                "Your account is being set up.  Please wait.");
    }
}
