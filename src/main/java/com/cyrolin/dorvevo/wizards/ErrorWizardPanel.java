/*
 * Builds a wizard page showing a description above a titled box whose label receives error detail
 * text later. The constructor passes the title and footer up to WizardPanel, then builds the body
 * with getBodyComponent, which also creates errorDetailLabel. setErrorDetail fills that label once
 * the panel exists.
 */
package com.cyrolin.dorvevo.wizards;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Wizard panel for an error message.
 */
public class ErrorWizardPanel extends WizardPanel {
	private static final long serialVersionUID = -4404463748936901160L;
	private JLabel errorDetailLabel = null;
	
	public ErrorWizardPanel(String title, String errorHeader, String errorDescription, String footer) {
		super(title, footer);
		setBodyComponent(getBodyComponent(errorHeader, errorDescription));
	}
	
	/**
	 * The label update is queued on the Swing event thread, so this may be called from any thread.
	 * The text appears some time after the call returns, and it is set as given, without the html
	 * wrapping of createBodyLabel.
	 */
	public void setErrorDetail(final String errorDetail) {
		SwingUtilities.invokeLater(new Runnable() {
			/** {@inheritDoc} */
			public void run() {
				errorDetailLabel.setText(errorDetail);
			}
		});
	}
	
	private JPanel getBodyComponent(String title, String description) {
		// The field is assigned only here, during construction, and starts empty until
		// setErrorDetail supplies text.
		errorDetailLabel = createBodyLabel("");
		JPanel errorDetailPanel = new JPanel();
		errorDetailPanel.setBorder(BorderFactory.createTitledBorder(title));
		errorDetailPanel.setLayout(new BorderLayout());
		errorDetailPanel.add(errorDetailLabel);
		
		JPanel bodyComponent = new JPanel();
		bodyComponent.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		bodyComponent.add(createBodyLabel(description), gbc);
		// The second row gets a 12 pixel top gap and all the vertical weight, so the detail box,
		// anchored top-left, takes the remaining height.
		gbc.gridy = 1;
		gbc.insets = new Insets(12, 0, 0, 0);
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		bodyComponent.add(errorDetailPanel, gbc);
		
		return bodyComponent;
	}
}
