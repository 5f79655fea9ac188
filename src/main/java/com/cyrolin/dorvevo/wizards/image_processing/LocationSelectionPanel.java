/*
 * Provides the shared Swing step panel for picking a file location in the image-processing wizard.
 * It shows a description above a row holding a label, a text field and a "..." button. The button
 * opens the chooser that the subclass supplies and passes the approved file to the subclass's
 * locationSelected hook; a non-null result is written into the field as an absolute path. Every
 * caret change in the field enables or disables the wizard's Next/Finish button, depending on
 * whether the field is empty. getPathToLocation returns whatever text the field holds.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public abstract class LocationSelectionPanel extends JPanel implements ActionListener, CaretListener
{
	/**
	 * Used both as the button's action command and as the check in actionPerformed, so the two
	 * must match.
	 */
	private static final String SelectAction = "select";
	
	private ImageProcessingPanelDescriptor panelDescriptor = null;
	private String panelDescription = null;
	private String fieldLabelText = null;
	private Box contentBox = null;
	private Box descBox = null;
	private Box selectionBox = null;
	private JLabel descLabel = null;
	private JLabel selectionLabel = null;
	private JTextField selectionField = null;
	private JButton selectionButton = null;
	
	/**
	 * The setters must run before createUI, because createDescBox and createSelectionBox read
	 * panelDescription and fieldLabelText. A null descriptor throws IllegalArgumentException
	 * before any component is built.
	 */
	protected LocationSelectionPanel(ImageProcessingPanelDescriptor panelDescriptor, String panelDescription, String fieldLabel)
	{
		this.setPanelDescriptor(panelDescriptor);
		this.setPanelDescription(panelDescription);
		this.setFieldLabelText(fieldLabel);
		
		this.createUI();
	}
	
	/**
	 * Only the "..." button's command is handled. A fresh chooser is requested on each click, and
	 * a cancelled or failed dialog leaves the field untouched.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if(event.getActionCommand().equals(SelectAction))
		{	
            JFileChooser chooser = this.getFileChooser();
            
            int retVal = chooser.showDialog(this, "Select");
            
            if(retVal == JFileChooser.APPROVE_OPTION)
            {
            	File selectedFile = chooser.getSelectedFile();
            	
            	// The subclass may return a different file, or return null to reject the pick.
            	selectedFile = this.locationSelected(selectedFile);
            	
            	if(selectedFile != null)
            		this.selectionField.setText(selectedFile.getAbsolutePath());
            }
		}
	}
	
	/**
	 * Runs on every caret move, including typing by hand. Empty text disables Next/Finish and any
	 * other text enables it, whether or not the text names a real file.
	 */
	public void caretUpdate(CaretEvent event)
	{
		if (this.selectionField.getText().length() == 0 || this.selectionField.getText().equals(""))
			this.panelDescriptor.getWizard().setNextFinishButtonEnabled(false);
		else
			this.panelDescriptor.getWizard().setNextFinishButtonEnabled(true);
	}
	
	/**
	 * Returns the raw field text, which is an empty string when nothing has been chosen or typed.
	 */
	public String getPathToLocation()
	{
		return this.selectionField.getText();
	}

	/**
	 * Called once per click of the "..." button; the returned chooser is shown with "Select" as
	 * its approve text, parented on this panel.
	 */
	protected abstract JFileChooser getFileChooser();
	
	/**
	 * Called with the file picked in the chooser.
	 * @return the location to show in the field, or null to leave the field unchanged
	 */
	protected abstract File locationSelected(File location);
	
	protected ImageProcessingPanelDescriptor getPanelDescriptor()
	{
		return this.panelDescriptor;
	}
	
	/**
	 * Rejects null, because caretUpdate and the subclasses reach the wizard through this
	 * descriptor.
	 */
	private void setPanelDescriptor(ImageProcessingPanelDescriptor panelDescriptor)
	{
		if(panelDescriptor != null)
			this.panelDescriptor = panelDescriptor;
		else
			throw new IllegalArgumentException("ImageProcessingPanelDescriptor can not be null.");
	}
	
	private void setPanelDescription(String panelDescription)
	{
		this.panelDescription = panelDescription;
	}
	
	private void setFieldLabelText(String fieldLabelText)
	{
		this.fieldLabelText = fieldLabelText;
	}
	
	/**
	 * Minimum, maximum and preferred sizes are all pinned to DefaultSize, so the panel keeps one
	 * fixed size. Glue under the selection row keeps the row at the top of the centre area.
	 */
	private void createUI()
	{
		super.setLayout(new BorderLayout());
		super.setBorder(new EmptyBorder(4, 4, 4, 4));
		super.setMinimumSize(ImageProcessingWizard.DefaultSize);
		super.setMaximumSize(ImageProcessingWizard.DefaultSize);
		super.setPreferredSize(ImageProcessingWizard.DefaultSize);
		
		this.descBox = this.createDescBox();
		this.selectionBox = this.createSelectionBox();
		
		this.contentBox = Box.createVerticalBox();
		this.contentBox.add(this.selectionBox);
		this.contentBox.add(Box.createVerticalGlue());
		
		super.add(this.descBox, BorderLayout.NORTH);
		super.add(this.contentBox, BorderLayout.CENTER);
	}
	
	private Box createDescBox()
	{
		this.descBox = Box.createHorizontalBox();
		// Bottom padding of 8 pixels separates the description from the selection row.
		this.descBox.setBorder(new EmptyBorder(0, 0, 8, 0));
		
		this.descLabel = new JLabel(this.panelDescription);
		this.descBox.add(this.descLabel);
		
		return this.descBox;
	}
	
	private Box createSelectionBox()
	{
		this.selectionBox = Box.createHorizontalBox();
		
		this.selectionLabel = new JLabel(this.fieldLabelText);
		this.selectionField = new JTextField();
		// Width is unbounded but height is capped at the preferred height, so BoxLayout stretches
		// the field only sideways.
		this.selectionField.setMaximumSize(new Dimension(Integer.MAX_VALUE, this.selectionField.getPreferredSize().height));
		this.selectionField.addCaretListener(this);
		
		this.selectionButton = new JButton("...");
		this.selectionButton.setActionCommand(SelectAction);
		this.selectionButton.addActionListener(this);
		
		this.selectionBox.add(this.selectionLabel);
		this.selectionBox.add(Box.createHorizontalStrut(8));
		this.selectionBox.add(this.selectionField);
		this.selectionBox.add(Box.createHorizontalStrut(8));
		this.selectionBox.add(this.selectionButton);
		// Caps the whole row at the field's height, so the vertical content box cannot make the
		// row taller.
		this.selectionBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, this.selectionField.getPreferredSize().height));
		
		return this.selectionBox;
	}	
}
