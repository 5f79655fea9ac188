/*
 * Builds the wizard page shown while an interrupted upload waits to be retried: a fixed
 * description, a "Retrying in" label, and a remaining-time label whose text is set from outside.
 * The constructor passes the title to WizardPanel and installs the central component, which is
 * also where the three labels are created.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.WizardPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class WaitForUploadRetryPanel extends WizardPanel {

	private static final String TITLE_TEXT = "Submission Failed";
	
	private static final String DESCRIPTION_TEXT = "<html>"
			+ "The upload has been interrupted.</html>";
	
	private static final String RETRY_TEXT = "<html>Retrying in</html>";
	
	private JLabel descriptionLabel;
	
	private JLabel retryLabel;
	
	private JLabel remainingTimeLabel;

	
	
	public WaitForUploadRetryPanel() {
		
		super(TITLE_TEXT);
		
		setCentralComponent(
				createCentralComponent());
		
	}
	
	/**
	 * Replaces only the countdown label's text. Callers pass the whole string, such as "12
	 * seconds", and the descriptor calls this through SwingHelper.runOnEdtLater.
	 */
	protected void setRemainingTimeText(String labelText) {
		
		this.remainingTimeLabel.setText(labelText);
		
	}

	private JComponent createCentralComponent() {
		
		this.descriptionLabel = new JLabel(DESCRIPTION_TEXT);
		
		this.retryLabel = new JLabel(RETRY_TEXT);
		
		this.remainingTimeLabel = new JLabel();
		
		final MigLayout centralLayout = new MigLayout();
		
		centralLayout.setLayoutConstraints(
				new LC().fillX().insets("8", "16", "8", "16"));
		
		// Column 0, holding the retry label, keeps its preferred width, while column 1, holding
		// the remaining time, takes the extra width.
		centralLayout.setColumnConstraints(
				new AC().grow(0f, 0).grow(1f, 1));
		
		final JPanel centralPanel = new JPanel();
		
		centralPanel.setLayout(centralLayout);
		
		// The description spans every column and ends its row, so the retry label and the
		// remaining time share the second row.
		centralPanel.add(this.descriptionLabel,
				new CC().gapBottom("16").spanX().wrap());
		
		centralPanel.add(this.retryLabel);
		
		centralPanel.add(this.remainingTimeLabel,
				new CC().alignX("left").wrap());
		
		return centralPanel;
		
	}

}
