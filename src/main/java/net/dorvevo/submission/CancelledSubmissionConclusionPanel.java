/*
 * Concluding panel for a cancelled online submission; it passes a fixed title and HTML text about
 * mailing the export file to SubmissionConclusionPanel.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;

public class CancelledSubmissionConclusionPanel extends SubmissionConclusionPanel {

	/*
	 * Private constants
	 */
	private static final String TITLE_LABEL_TEXT = "Submit Book By Mail";
	private static final String DESCRIPTION_LABEL_TEXT = 
			"<html>Your submission has been canceled. Your export file can be submitted by " +
					"mail.</html>";
	
	public CancelledSubmissionConclusionPanel(DorveVoResources resources) {
		super(TITLE_LABEL_TEXT, DESCRIPTION_LABEL_TEXT);
	}

}
