/*
 * The closing page for offline submission; it passes a null description, which its descriptor sets
 * once the export file name is known.
 */
package net.dorvevo.submission;

public class SubmittedByMailConclusionPanel extends
		SubmissionConclusionPanel {
	private static final String TITLE_LABEL_TEXT = "Ready To Submit";

	public SubmittedByMailConclusionPanel() {
		super(TITLE_LABEL_TEXT, null);
	}
}
