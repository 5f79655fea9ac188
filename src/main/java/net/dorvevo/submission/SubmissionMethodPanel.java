/*
 * A wizard form page that offers two ways to submit a book: online upload or an offline export
 * file. Each radio button carries its DesktopSubmissionMethod constant as a client property. Both
 * buttons sit in one named group that is registered with the FormPanel base. getSubmissionMethod
 * reads the chosen value back through that group's name. setSubmissionMethod selects a button by
 * clicking it on the Swing event thread. The layout is a single filled column with each option's
 * explanation indented under its button.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.DesktopSubmissionMethod;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SubmissionMethodPanel extends
		FormPanel {
	/**
	 * The button group is registered under this name and getSubmissionMethod looks its value up by
	 * the same name, so both must use this constant.
	 */
	public static final String DESKTOP_SUBMISSION_METHOD = SubmissionMethodPanel.class.getName();

	private JLabel descriptionLabel = new JLabel(
		"<html>There are two ways to submit your book for publishing, online or offline.</html>");
	private JLabel onlineLabel;
	private JRadioButton onlineButton = new JRadioButton("Submit Book Online");
	private JLabel mailLabel;
	private JRadioButton mailButton;

	public SubmissionMethodPanel(DorveVoResources resources) {
		super(resources, "Select A Submission Option");
		// getSubmissionMethod casts the group's value to DesktopSubmissionMethod, so each button
		// in the group must be tagged with one of those constants.
		onlineButton.putClientProperty("value", DesktopSubmissionMethod.ONLINE);
		onlineLabel = new JLabel("<html>This option requires a broadband internet connection and will upload your book directly to our server.  " +
			"Depending on the size of your book, this process may take anywhere from 15 minutes to several hours.</html>");
		mailButton = new JRadioButton("Submit Book Offline on a CD, DVD, or Flash Drive");
		mailButton.putClientProperty("value", DesktopSubmissionMethod.BY_MAIL);
		mailLabel = new JLabel("<html>This option will allow you to save an exported file on your computer which you can later copy to a CD, DVD, or Flash Drive.</html>");
		
		NamedButtonGroup group = new NamedButtonGroup(DESKTOP_SUBMISSION_METHOD);
		group.add(onlineButton);
		group.add(mailButton);
		registerButtonGroup(group, true);

		MigLayout centralLayout = new MigLayout();
		// With hideMode 3, MigLayout gives invisible components no space. The insets are top,
		// left, bottom, right in that order.
		centralLayout.setLayoutConstraints(
			new LC()
				.fillX()
				.insets("8", "16", "8", "16")
				.hideMode(3));
		centralLayout.setColumnConstraints(
			new AC().fill());
		
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());

		centralPanel.add(onlineButton, new CC().wrap());
		// The 16-pixel side gaps indent the explanation under its button, and the bottom gap
		// separates the online option from the offline one.
		centralPanel.add(onlineLabel, new CC().gapLeft("16").gapRight("16").gapBottom("16").wrap());
		
		centralPanel.add(mailButton, new CC().wrap());
		centralPanel.add(mailLabel, new CC().gapLeft("16").gapRight("16").wrap());

		setCentralComponent(centralPanel);
	}

	public DesktopSubmissionMethod getSubmissionMethod() {
		return (DesktopSubmissionMethod) getFieldValue(DESKTOP_SUBMISSION_METHOD);
	}

	/**
	 * The click is handed to the event thread through runOnEdtLater rather than done here, so the
	 * selection may not be visible to a caller right after this returns.
	 */
	public void setSubmissionMethod(final DesktopSubmissionMethod method) {
		SwingHelper.runOnEdtLater(
			new Runnable() {
				@Override
				public void run() {
					if (DesktopSubmissionMethod.BY_MAIL.equals(method)) {
						// doClick behaves like a real user click, including firing action
						// listeners. A null or unrecognised method matches neither branch, so the
						// current selection is left as it is.
						mailButton.doClick();
					} else if (DesktopSubmissionMethod.ONLINE.equals(method)) {
						onlineButton.doClick();
					}
				}
			});
	}
}
