/*
 * Shows one person's portrait beside four drop-downs in which the user picks which index column
 * holds the first name, last name, grade and teacher. updateDisplay refills every drop-down from
 * one row's column values, with NO_DATA_ELEMENT in front. It then selects entry field + 1, so a
 * field of -1 selects the placeholder, and the getters undo that shift. The 'Change Person' button
 * only forwards clicks to listeners added through addButtonActionListener.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import magick.MagickImage;

public class PortraitCDDataPanel extends WizardPanel {
	
	/**
	 * Always entry 0 of every drop-down; it stands for a field index of -1.
	 */
	public static final String NO_DATA_ELEMENT = "Not In Index File";
	private static final String FIELD_ASSIGNMENT_PANEL_DESCRIPTION = "<html>Make any corrections using the dropdown "
			+ "selections. If you do not recognize the person pictured, click \"Change Person\" "
			+ "until you recognize someone and correct that person's data. <b>It is only necessary "
			+ "to verify one person's information.</b>  Click \"Next\" to continue when you have finished.</html>";
			
	private JLabel portraitLabel;
	private JComboBox firstNameCombo;
	private JComboBox lastNameCombo;
	private JComboBox gradeCombo;
	private JComboBox teacherCombo;
	private JButton nextButton;
	
	public PortraitCDDataPanel() {
		
		super("Verify Assigned Columns", null);
		
		portraitLabel = new JLabel();
		firstNameCombo = new JComboBox();
		lastNameCombo = new JComboBox();
		gradeCombo = new JComboBox();
		teacherCombo = new JComboBox();
		nextButton = new JButton("Change Person");
		// The body is built last because getBodyPanel adds the components created above.
		super.setBodyComponent(getBodyPanel());
	}
	
	public void addButtonActionListener(final ActionListener listener) {
		
		this.nextButton.addActionListener(listener);
	}
	
	public void removeButtonActionListener(final ActionListener listener) {
		
		this.nextButton.removeActionListener(listener);
	}
	
	/**
	 * Each field must lie between -1 and options.length - 1, or setSelectedIndex throws
	 * IllegalArgumentException. Example: with three columns and a grade field of 2, the grade
	 * drop-down selects entry 3, the third column's value.
	 */
	public void updateDisplay(final byte[] imageData, final Object[] options,
		final int firstNameField, final int lastNameField, final int gradeField,
		final int teacherField) {
		
		// Each drop-down is refilled before its selection is set, since refilling clears the old
		// entries.
		setDisplayedOptions(firstNameCombo, options);
		firstNameCombo.setSelectedIndex(firstNameField + 1);
		setDisplayedOptions(lastNameCombo, options);
		lastNameCombo.setSelectedIndex(lastNameField + 1);
		setDisplayedOptions(gradeCombo, options);
		gradeCombo.setSelectedIndex(gradeField + 1);
		setDisplayedOptions(teacherCombo, options);
		teacherCombo.setSelectedIndex(teacherField + 1);	
		setDisplayedPortrait(imageData);
	}
	
	// Index 0 of each combo is NO_DATA_ELEMENT, so selections map to field index - 1
	public int getFirstNameSelection() { return firstNameCombo.getSelectedIndex() - 1; }
	
	public int getLastNameSelection() { return lastNameCombo.getSelectedIndex() - 1; }
	
	public int getGradeSelection() { return gradeCombo.getSelectedIndex() - 1; }
	
	public int getTeacherSelection() { return teacherCombo.getSelectedIndex() - 1; }
	
	private JPanel getBodyPanel() {
		
		final JLabel descriptionLabel = createBodyLabel(FIELD_ASSIGNMENT_PANEL_DESCRIPTION);
		portraitLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    
		final JPanel bodyPanel = new JPanel();
	
		// Grid: the description spans both columns of row 0, the portrait fills column 0 over rows
		// 1 to 9, labels and drop-downs alternate down column 1 in rows 1 to 8, and the button
		// sits in row 9.
		bodyPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0d;
		gbc.weighty = 1.0d;
		bodyPanel.add(descriptionLabel, gbc);
		gbc.gridwidth = 1;
		gbc.gridheight = 9;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		bodyPanel.add(portraitLabel, gbc);
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
    
		gbc.gridx = 1;
		bodyPanel.add(new JLabel("First Name:"), gbc);
		gbc.gridy = 2;
		bodyPanel.add(firstNameCombo, gbc);

		gbc.gridy = 3;
		bodyPanel.add(new JLabel("Last Name:"), gbc);
		gbc.gridy = 4;
		bodyPanel.add(lastNameCombo, gbc);

		gbc.gridy = 5;
		bodyPanel.add(new JLabel("Grade:"), gbc);
		gbc.gridy = 6;
		bodyPanel.add(gradeCombo, gbc);
		gbc.gridy = 7;
		bodyPanel.add(new JLabel("Teacher / Homeroom:"), gbc);
		gbc.gridy = 8;
		bodyPanel.add(teacherCombo, gbc);
		
		gbc.gridy = 9;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(4, 0, 0, 0);
    
		bodyPanel.add(nextButton, gbc);
    
		return bodyPanel;
	}
	
	private void setDisplayedPortrait(final byte[] imageData) {
		
		// Cleared first, so a null or unreadable image leaves the label empty instead of showing
		// the previous person.
		portraitLabel.setIcon(null);
		  
		if (imageData != null)
		{
			try
			{
				MagickImage image = ImageUtil.getImage(imageData);
				// Scaled to 160 by 200 before conversion to a Swing image; any failure is printed
				// and the label stays empty.
				image = ImageUtil.getScaledImage(image, 160, 200);
				
				final BufferedImage scaledImage = ImageUtil.magickImageToBufferedImage(image);
				this.portraitLabel.setIcon(new ImageIcon(scaledImage));
			}
			catch (Exception generic) { generic.printStackTrace(); }
		}
	}
	
	private void setDisplayedOptions(final JComboBox combo, final Object[] options) {
		
		// The cast holds because each combo was built with the no-argument JComboBox constructor,
		// which uses a DefaultComboBoxModel; options must not be null.
		DefaultComboBoxModel model = (DefaultComboBoxModel)combo.getModel();
		model.removeAllElements();
		model.addElement(NO_DATA_ELEMENT);
		
		for (Object option : options)
		{
			model.addElement(option);
		}
	}
}
