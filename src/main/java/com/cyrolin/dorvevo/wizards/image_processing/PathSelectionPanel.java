/*
 * Provides the first step of the image-processing wizard, where the user picks Export or Reimport
 * with two radio buttons. The choice is stored as the identifier of the panel descriptor to show
 * next, and PathSelectionPanelDescriptor reads it through getSelectedOption. Neither button starts
 * selected, so the option stays null until the first click; any click enables Next/Finish.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class PathSelectionPanel extends JPanel implements ActionListener 
{
	/**
	 * These strings serve both as button labels and as action commands, and actionPerformed
	 * matches on them.
	 */
	private static final String ExportString = "Export Images";
	private static final String ImportString = "Reimport Images";
	
	private ImageProcessingPanelDescriptor panelDescriptor = null;
	/**
	 * Holds ExportLocationSelectionPanelDescriptor.Identifier or
	 * ImportLocationSelectionPanelDescriptor.Identifier once chosen; after that it is only ever
	 * replaced, never reset to null.
	 */
	private Object selectedOption = null;
	
	public PathSelectionPanel(ImageProcessingPanelDescriptor panelDescriptor)
	{
		this.setPanelDescriptor(panelDescriptor);
		this.createUI();
	}

	public void actionPerformed(ActionEvent event) 
	{
		// Commands other than the two button strings are ignored and leave the state unchanged.
		String cmd = event.getActionCommand();
		
		if(cmd.equals(ExportString))
		{
			this.selectedOption = ExportLocationSelectionPanelDescriptor.Identifier;
			this.panelDescriptor.getWizard().setNextFinishButtonEnabled(true);
		}
		else if(cmd.equals(ImportString))
		{
			this.selectedOption = ImportLocationSelectionPanelDescriptor.Identifier;
			this.panelDescriptor.getWizard().setNextFinishButtonEnabled(true);
		}
	}

	/**
	 * @return the identifier of the panel for the chosen operation, or null if none is chosen yet
	 */
	public Object getSelectedOption()
	{
		return this.selectedOption;
	}
	
	private void createUI()
	{
		this.setBorder(new EmptyBorder(4, 4, 4, 4));
		this.setLayout(new BorderLayout());
		this.setMinimumSize(ImageProcessingWizard.DefaultSize);
		this.setMaximumSize(ImageProcessingWizard.DefaultSize);
		this.setPreferredSize(ImageProcessingWizard.DefaultSize);
		
		Box topBox = this.createLabelBox();
		Box centerBox = this.createSelectionBox();
		
		this.add(topBox, BorderLayout.NORTH);
		this.add(centerBox, BorderLayout.CENTER);
	}

	private Box createLabelBox()
	{
		Box labelBox = Box.createHorizontalBox();
		JLabel label = new JLabel("<html><h3>Select An Operation</h3></html>");
		
		labelBox.add(label);
		
		return labelBox;
	}
	
	private Box createSelectionBox()
	{
		// The ButtonGroup lets at most one button be on, and the trailing glue keeps both buttons
		// at the top.
		Box selectionBox = Box.createVerticalBox();
		
		JRadioButton exportButton = new JRadioButton(ExportString);
		JRadioButton importButton = new JRadioButton(ImportString);
		
		exportButton.setActionCommand(ExportString);
		importButton.setActionCommand(ImportString);
		
		exportButton.addActionListener(this);
		importButton.addActionListener(this);
		
		ButtonGroup group = new ButtonGroup();
		group.add(exportButton);
		group.add(importButton);
		
		selectionBox.add(exportButton);
		selectionBox.add(importButton);
		selectionBox.add(Box.createVerticalGlue());
		
		return selectionBox;
	}
	
	private void setPanelDescriptor(ImageProcessingPanelDescriptor panelDescriptor)
	{
		// Rejects null, because actionPerformed reaches the wizard through this descriptor.
		if(panelDescriptor != null)
			this.panelDescriptor = panelDescriptor;
		else
			throw new IllegalArgumentException("ImageProcessingPanelDescriptor can not be null.");
	}
}
