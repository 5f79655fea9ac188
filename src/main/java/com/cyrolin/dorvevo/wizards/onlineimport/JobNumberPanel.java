package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * Instances of this class represent the panel where the user enters the
 * job number for the desktop book.
 *
 */
public class JobNumberPanel extends WizardPanel
{
	private static final String PANEL_TITLE = "Enter Job Number";
	private static final String PANEL_FOOTER = "Click \"Next\" To Continue";

	/**
	 * The field in which the user enters the Job Number 
	 * associated with the desktop book.
	 */
	private JTextField jobNumberField;

	/**
	 * The field in which the user confirms the Job Number 
	 * associated with the desktop book.
	 */
	private JPasswordField confirmJobNumberField;

	/**
	 * The field in which the user enters the job name 
	 * associated with the desktop book.
	 */
	private JTextField jobNameField;

	/**
	 * Create a new instance of this class; here, the
	 * title and footer of the panel are set in the superclass and
	 * the body is set to the body component created by this class.
	 */
	public JobNumberPanel()
	{
		super(PANEL_TITLE, PANEL_FOOTER);
		super.setBodyComponent(createBodyComponent());
	}

	/**
	 * Return the contents of the "Job Number" field.
	 * 
	 * @return the contents of the "Job Number" field
	 */
	public String getJobNumberText()
	{ return jobNumberField.getText(); }

	/**
	 * Return the contents of the "Job Number" confirmation field.
	 * 
	 * @return the contents of the "Job Number" confirmation field
	 */
	public String getConfirmationText()
	{ return new String(confirmJobNumberField.getPassword()); }

	/**
	 * Return the contents of the "Job Name" field.
	 * 
	 * @return the contents of the "Job Name" field
	 */
	public String getJobNameText()
	{ return jobNameField.getText(); }

	/**
	 * Clear all of the field values.
	 */
	public void clearFields()
	{
		// Each cleared field notifies the listeners added through addDocumentListener, so their
		// checks run again on empty text.
		jobNumberField.setText(null);
		confirmJobNumberField.setText(null);
		jobNameField.setText(null);
	}

	/**
	 * Adds a listener to the document of each field.  This allows
	 * the user to respond to each change in each field of information.
	 * 
	 * @param listener the listener to add
	 */
	public void addDocumentListener(DocumentListener listener)
	{
		// The same listener is added to all three documents, so it cannot tell which field changed
		// and must recheck all of them.
		jobNumberField.getDocument().addDocumentListener(listener);
		confirmJobNumberField.getDocument().addDocumentListener(listener);
		jobNameField.getDocument().addDocumentListener(listener);
	}

	/**
	 * Removes the specified listener from the document of each
	 * field.  This allows a calling object to clean up after any
	 * listeners added to these fields.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeDocumentListener(DocumentListener listener)
	{
		jobNumberField.getDocument().removeDocumentListener(listener);
		confirmJobNumberField.getDocument().removeDocumentListener(listener);
		jobNameField.getDocument().removeDocumentListener(listener);
	}

	/**
	 * Create the body component of the job number panel.  This
	 * contains fields in which the user enters and confirms the Job Number
	 * associated with the desktop book, as well as a second indicating the 
	 * name of the desktop book.
	 */
	private JPanel createBodyComponent()
	{
		// Six columns set the preferred width. Copying it into the minimum size keeps
		// GridBagLayout from shrinking the field to almost nothing when the dialog is narrower
		// than preferred.
		jobNumberField = new JTextField(6);
		jobNumberField.setMinimumSize(jobNumberField.getPreferredSize());

		// A password field masks the confirmation, so the two entries cannot be compared by eye.
		confirmJobNumberField = new JPasswordField(6);
		confirmJobNumberField.setMinimumSize(confirmJobNumberField.getPreferredSize());

		jobNameField = new JTextField(20);
		jobNameField.setMinimumSize(jobNameField.getPreferredSize());


		JLabel descriptionLabel = 
				createBodyLabel("Enter and confirm the job number of the job that this " +
						"book should be associated with.");

		JLabel jobNumberLabel = new JLabel("Job Number:");
		JLabel confirmJobNumberLabel = new JLabel("Confirm Job Number:");

		JLabel jobNameLabel = new JLabel("Job Name:");

		JPanel b = new JPanel();
		b.setLayout(new GridBagLayout());

		GridBagConstraints g = new GridBagConstraints();

		// Build the constraint for the label (anchored at the top)
		g.weightx = 1.0;
		g.fill = GridBagConstraints.BOTH;
		// The description spans both columns of the label and field grid below it.
		g.gridwidth = 2;
		g.insets = new Insets(0, 0, 12, 0);
		b.add(descriptionLabel, g);


		g.gridwidth = 1;
		g.gridy = 1;
		g.weightx = 0.0;
		// With fill NONE each field keeps its column-based width; weightx 1.0 only gives column 1
		// the spare horizontal space, with the fields anchored west inside it.
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets(0, 12, 4, 0);
		b.add(jobNumberLabel, g);
		g.gridx = 1;
		g.weightx = 1.0;
		g.insets = new Insets(0, 8, 0, 0);
		b.add(jobNumberField, g);

		// Each row puts its label in column 0 and its field in column 1, so gridx goes back to 0
		// after the previous field set it to 1.
		g.gridx = 0;
		g.gridy = 2;
		g.weightx = 0.0;
		g.insets = new Insets(0, 12, 8, 0);
		b.add(confirmJobNumberLabel, g);
		g.gridx = 1;
		g.weightx = 1.0;
		g.insets = new Insets(0, 8, 0, 0);
		b.add(confirmJobNumberField, g);

		g.gridx = 0;
		g.gridy = 3;
		g.weightx = 0.0;
		// Only the last row has vertical weight, so it takes the spare height and the NORTHWEST
		// anchor keeps the job name row at the top instead of spreading the rows down the panel.
		g.weighty = 1.0;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.insets = new Insets(8, 12, 8, 0);
		b.add(jobNameLabel, g);
		g.gridx = 1;
		g.weightx = 1.0;
		g.weighty = 1.0;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.insets = new Insets(8, 8, 4, 0);
		b.add(jobNameField, g);


		return b;
	}
}
