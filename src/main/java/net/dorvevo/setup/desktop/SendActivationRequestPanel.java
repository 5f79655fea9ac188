/*
 * Progress page with a fixed title and description, shown while an activation request is being
 * delivered.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

public class SendActivationRequestPanel extends ProgressPanel {

	private static final String TITLE =
		"Checking Activation Information";
	
	private static final String DESCRIPTION =
		"Your activation request is being delivered.  This may take a few moments.";
	
	public SendActivationRequestPanel() {
		super(TITLE, DESCRIPTION);
	}
}
