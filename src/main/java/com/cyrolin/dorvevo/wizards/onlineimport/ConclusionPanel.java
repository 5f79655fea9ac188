package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Instances of this class represent the panel where the user is shown an
 * display indicating that the import process completed successfully.
 *
 */
public class ConclusionPanel extends WizardPanel
{
	private static final String PANEL_TITLE = "Import Complete";
	private static final String PANEL_FOOTER = "Press \"Finish\" To Exit The Wizard";

	/**
	 * A checkbox displayed to the user indicating that they select it to open 
	 * the book immediately after the import process completes.
	 */
	private JCheckBox openBookButton;

	/**
	 * Create a new instance of this class.  Here, the descriptive panel 
	 * title bar is setup (using the superclass's constructor), along with 
	 * some basic information fields.
	 */
	public ConclusionPanel()
	{ 
		super(PANEL_TITLE, PANEL_FOOTER); 
		// openBookButton is only assigned inside createBodyComponent, so it is set once this
		// constructor finishes.
		super.setBodyComponent(createBodyComponent());
	}

	/**
	 * Determine whether the user selected the open data store 
	 * checkbox.
	 * 
	 * @return true if the open data store checkbox is selected, false otherwise.
	 */
	public boolean openBookIsSelected()
	{ return openBookButton.isSelected(); }

	/**
	 * Create the body component of the import conclusion wizard panel.  This
	 * contains a brief message that the import succeeded and a checkbox
	 * for opening the online book.
	 */
	private JPanel createBodyComponent()
	{ 
		JLabel descriptionLabel = createBodyLabel("The import process was completed successfully.");

		openBookButton = new JCheckBox("Open The Online Book");
		// Selected by default, so the book opens unless the user unticks it.
		openBookButton.setSelected(true);

		JPanel b = new JPanel();
		b.setLayout(new GridBagLayout());
		
		GridBagConstraints g = new GridBagConstraints();

		// Build the constraint for the label (anchored at the top)
		g.fill = GridBagConstraints.HORIZONTAL;
		// Horizontal fill with weight lets the message label take the full width.
		g.weightx = 1.0;
		b.add(descriptionLabel, g);
		
		// Build the constraint for the checkbox (anchored at the top left)
		g.gridy = 1;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.insets = new Insets(24, 24, 24, 24);
		// The only vertical weight in the panel: this row takes the spare height, and the
		// NORTHWEST anchor keeps the checkbox at the top left instead of centred in that space.
		g.weighty = 1.0;
		b.add(openBookButton, g);

		return b;
	}
}
