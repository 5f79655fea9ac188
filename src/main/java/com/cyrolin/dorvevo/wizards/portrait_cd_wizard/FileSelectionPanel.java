package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents the graphical user interface that allows a user to select an index file.
 */
public class FileSelectionPanel extends WizardPanel
{
	/** This constant represents the class version number */
	private static final long serialVersionUID = -5237138129048700369L;
	
	/** This variable stores a label to display text to the user */
	private JLabel bodyLabel = null;
	
	/** This variable stores a button that is used to select the index file */
	private JButton selectFileButton = null;

	/**
	 * This constructor creates a file selection panel
	 * 
	 * @param header the title for the file selection panel
	 * @param footer the instructions for navigating the wizard located at the bottom of the panel
	 */
	public FileSelectionPanel(final String header, final String footer)
	{
		super(header, footer);
		
		setBodyComponent(createBodyComponent());
	}

	/**
	 * Listeners are attached only to the select button, whose action command is the string set
	 * below.
	 */
	public void addActionListener(final ActionListener listener)
	{
		selectFileButton.addActionListener(listener);
	}

	/**
	 * The text may be HTML, which lets long messages wrap inside the label.
	 */
	public void setExplanationText(final String text)
	{
		bodyLabel.setText(text);
	}

	/**
	 * This method creates the body (or main) component of the panel.
	 * 
	 * @return the JPanel that holds the focus of the file selection panel
	 */
	private JPanel createBodyComponent()
	{
		bodyLabel = super.createBodyLabel("");
		selectFileButton = new JButton("Select Index File");
		// FileSelectionPanelDescriptor.actionPerformed compares against this exact command string,
		// so the two must stay the same.
		selectFileButton.setActionCommand("Select File Button");
		
		JPanel body = new JPanel();
		body.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// The label row stretches horizontally to the width of the panel.
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		body.add(bodyLabel, gbc);
		
		gbc.gridy = 1;
		// The button keeps its natural size, sits at the left edge and is placed 10 pixels below
		// the label.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 0, 0, 0);
		body.add(selectFileButton, gbc);
		
		// Pads the bottom of the panel to hold the two components above to the top
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		body.add(new JPanel(), gbc);

		return body;
	}
}
