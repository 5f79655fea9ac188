/*
 * Confirmation step asking whether to cancel the online submission. Its single HTML label sits in
 * a MigLayout panel with insets of 8 top and bottom and 16 left and right, which becomes the
 * wizard's central component.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.WizardPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class CancelUploadPanel extends WizardPanel {

	/*
	 * Private constants
	 */
	private static final String TITLE_TEXT = "Cancel Online Submission";
	private static final String DESCRIPTION_TEXT = "<html>Are you sure you want to cancel?</html>";

	public CancelUploadPanel() {
		super(TITLE_TEXT);

		// Construct central panel
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16"));
		JPanel central = new JPanel();
		central.setLayout(layout);
		
		// Construct basic components
		central.add(new JLabel(DESCRIPTION_TEXT));
		
		setCentralComponent(central);
	}

}
