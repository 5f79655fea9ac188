/*
 * Lays out a three-row page: a bold header label with a light gray bottom line, a body panel, and
 * a right-aligned footer label. Subclasses pass header and footer text to the constructor, then
 * place their content with setBodyComponent, often building it with createBodyLabel to get
 * top-left aligned HTML labels. setHeaderText and setFooterText change the outer rows later.
 */
package com.cyrolin.dorvevo.wizards;

import com.cyrolin.dorvevo.ui.SimpleLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * an structured panel containing a header, body, and footer
 */
public class WizardPanel extends JPanel {
	private static final long serialVersionUID = -49133237847902857L;
	private JLabel header;
	private JLabel footer;
	private JPanel body;
	
	/**
	 * One constraints object is reused for rows 0, 1 and 2, so weighty and insets are reset before
	 * each add. Only the body row has vertical weight, so extra height goes to it, and the header
	 * and body each keep a 5 pixel bottom gap.
	 */
	protected WizardPanel(String headerText, String footerText) {
		header = createHeaderLabel(headerText);
		footer = createFooterLabel(footerText);
		body = createBodyPanel();
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 5, 0);
		add(header, gbc);
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 5, 0);
		add(body, gbc);
		gbc.gridy = 2;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(footer, gbc);
	}
	
	protected WizardPanel(String title) {
		this(title, "");
	}
	
	/**
	 * Set the header text for this panel
	 * @param headerText
	 */
	public void setHeaderText(String headerText) {
		header.setText(headerText);
	}
	
	/**
	 * Set the footer text for this panel
	 * @param footerText
	 */
	public void setFooterText(String footerText) {
		footer.setText(footerText);
	}
	
	/**
	 * removeAll runs first so each call replaces the previous body content instead of stacking a
	 * second component in the center.
	 */
	protected void setBodyComponent(JComponent body) {
		this.body.removeAll();
		this.body.add(body, BorderLayout.CENTER);
	}
	
	protected JLabel createHeaderLabel(String header) {
		JLabel titleLabel = new JLabel(header, SwingConstants.LEFT);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18));
		titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));
		return titleLabel;
	}
	
	protected JLabel createFooterLabel(String footer) {
		return new JLabel(footer, SwingConstants.RIGHT);
	}
	
	/**
	 * The text is wrapped in html tags unless it already starts with lowercase "<html>"; for
	 * example "Done" becomes "<html>Done</html>", which lets the label wrap lines. A null text
	 * throws NullPointerException.
	 */
	protected JLabel createBodyLabel(String text) {
		JLabel descriptionLabel = new JLabel();
		if (!text.startsWith("<html>")) {
			String htmlBody = String.format("<html>%s</html>", text);
			descriptionLabel.setText(htmlBody);
		} else {
			descriptionLabel.setText(text);
		}
		descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
		descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		return descriptionLabel;
	}
	
	private JPanel createBodyPanel() {
		JPanel body = new JPanel();
		body.setLayout(new BorderLayout());
		return body;
	}
}
