/*
 * Builds the media-return choice screen from three mutually exclusive radio buttons in one
 * NamedButtonGroup registered with the FormPanel, laid out one per row under a description label.
 * The two getter/setter pairs cover only the two return options. The do-not-return choice has no
 * accessor of its own; it shows up as neither getter returning true.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class MediaHandlingPanel extends FormPanel {

	private JRadioButton doNotReturnButton;
	private JRadioButton mailerButton;
	private JRadioButton noMailerButton;

	public MediaHandlingPanel(final DorveVoResources resources) {
		super(resources, "Select Media Return Option");

		final JLabel descriptionLabel = new JLabel(
				"<html>CDs, DVDs, and disks will not be returned unless requested by selected one of the options below. If requested, the original media will be returned in July.</html>");

		doNotReturnButton = new JRadioButton("Do not return media");
		doNotReturnButton.putClientProperty("value", false);

		mailerButton = new JRadioButton(
				"<html>Return original media.  I have enclosed a padded mailer (to protect media from shipping damages) with sufficient postage.</html>");
		mailerButton.putClientProperty("value", false);

		noMailerButton = new JRadioButton(
				"<html>Return original media.  I understand a $15 shipping and handling fee will be added to my bill.</html>");
		noMailerButton.putClientProperty("value", false);

		// All three buttons share one group, so selecting one deselects the others.
		final NamedButtonGroup group = new NamedButtonGroup("name");
		group.add(doNotReturnButton);
		group.add(mailerButton);
		group.add(noMailerButton);

		registerButtonGroup(group, true);

		final MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(new LC().fillX().hideMode(3));
		
		final JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(descriptionLabel, new CC().gapBottom("16").wrap());
		// The empty sizeGroupX name puts the three buttons in one size group, so they share a
		// width.
		centralPanel.add(doNotReturnButton, new CC().sizeGroupX("").wrap());
		centralPanel.add(mailerButton, new CC().sizeGroupX("").wrap());
		centralPanel.add(noMailerButton, new CC().sizeGroupX("").wrap());
		
		setCentralComponent(centralPanel);
	}

	/**
	 * Returns true when the no-mailer option is selected and null otherwise, never false, so the
	 * stored property is either set or absent.
	 */
	public Boolean getReturnMediaByMail() {
		return noMailerButton.isSelected() ? true : null;
	}

	/**
	 * The selection change is queued through SwingHelper.runOnEdtLater rather than applied
	 * directly, and a null argument is treated as false.
	 */
	public void setReturnMediaByMail(final Boolean returnMediaByMail) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				noMailerButton.setSelected(returnMediaByMail != null && returnMediaByMail);
			}
		});
	}

	/**
	 * Same true-or-null contract as getReturnMediaByMail, here for the enclosed-mailer option.
	 */
	public Boolean getMediaMailerEnclosed() {
		return mailerButton.isSelected() ? true : null;
	}

	public void setMediaMailerEnclosed(final Boolean mediaMailerEnclosed) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				mailerButton.setSelected(mediaMailerEnclosed != null && mediaMailerEnclosed);
			}
		});
	}
}
