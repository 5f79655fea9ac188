/*
 * Builds the wizard page shown when opening a remote book fails: a fixed description above a
 * titled box whose label holds the problem detail. The constructor creates that label while
 * building the body. After that, setErrorDetail can be called from any thread, because it only
 * queues the text change on the Swing event thread.
 */
package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ErrorPanel extends WizardPanel {
	public static final String ERROR_PANEL_TITLE = "Unable To Open Remote Book";
	public static final String ERROR_PANEL_DESCRIPTION = "A problem has been found while attempting to open the remote book.";
	public static final String ERROR_PANEL_FOOTER = "Click \"Finish\" To Exit The Wizard...";
	public static final String ERROR_DETAIL_PANEL_TITLE = "Problem Details";

	private static final long serialVersionUID = -4404463748936901160L;
	/**
	 * Created in getBodyComponent during construction; setErrorDetail relies on it being set by
	 * then.
	 */
	private JLabel errorDetailLabel = null;

	public ErrorPanel() {
		super(ERROR_PANEL_TITLE, ERROR_PANEL_FOOTER);
		setBodyComponent(getBodyComponent());
	}

	public void setErrorDetail(String errorDetail) {
		// Queued with invokeLater so callers off the event thread never touch the label directly.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				errorDetailLabel.setText(errorDetail);
			}
		});
	}

	private JPanel getBodyComponent() {
		errorDetailLabel = createBodyLabel("");

		JPanel errorDetailPanel = new JPanel();
		errorDetailPanel.setBorder(BorderFactory
				.createTitledBorder(ERROR_DETAIL_PANEL_TITLE));
		errorDetailPanel.setLayout(new BorderLayout());
		errorDetailPanel.add(errorDetailLabel);

		JPanel bodyComponent = new JPanel();
		bodyComponent.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;

		bodyComponent.add(createBodyLabel(ERROR_PANEL_DESCRIPTION), gbc);

		// The second row holds the detail box, with a 12-pixel top gap, all spare height (weighty
		// 1) and a top-left anchor.
		gbc.gridy = 1;
		gbc.insets = new Insets(12, 0, 0, 0);
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		bodyComponent.add(errorDetailPanel, gbc);

		return bodyComponent;
	}
}
