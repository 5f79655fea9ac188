package com.cyrolin.dorvevo.wizards;

import javax.swing.JLabel;

/**
 * WizardPanel containing only a body of text
 */
public class TextWizardPanel extends WizardPanel {
	private static final long serialVersionUID = -1219881232973387155L;
	private JLabel bodyLabel;

	public TextWizardPanel(String header, String body, String footer) {
		super(header, footer);
		bodyLabel = createBodyLabel(body);
		setBodyComponent(bodyLabel);
	}
	
	/**
	 * Set the body text for this panel
	 * @param text
	 */
	public void setBodyText(String text) {
		// Unlike the constructor, the text is set as given, without being wrapped in <html>.
		bodyLabel.setText(text);
	}
}
