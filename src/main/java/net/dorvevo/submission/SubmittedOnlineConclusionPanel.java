/*
 * The closing page after a successful online upload; it passes a fixed title and description to
 * the shared conclusion panel base.
 */
package net.dorvevo.submission;

public class SubmittedOnlineConclusionPanel extends
		SubmissionConclusionPanel {
	private static final String TITLE_LABEL_TEXT = "Submission Complete";
	private static final String DESCRIPTION_LABEL_TEXT = 
		"<html>Your book has been submitted for production.<br><br>"
			+ "It is no longer necessary to send in your PDF proof or your paper production form along "
			+ "with your book submission. However, if you would like to save a copy of the preview PDF or "
			+ "production form for your future reference you can use the save buttons below.</html>";

	public SubmittedOnlineConclusionPanel() {
		// Unlike the offline page, the description is complete here, so the descriptor never sets
		// it.
		super(TITLE_LABEL_TEXT, DESCRIPTION_LABEL_TEXT);
	}
}
