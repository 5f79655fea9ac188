/*
 * Builds the merge acknowledgement page: the warning text, a gap, and a check box whose state
 * drives the wizard's next/finish button. Ticking or unticking the box enables or disables that
 * button through the wizard of the single warning descriptor.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortraitCDMergeWarningPanel extends WizardPanel {

	/**
	 * Created in getContentPanel, so it is null until the constructor has built the body.
	 */
	private JCheckBox ackBox;
	private static String MERGE_ACKNOWLEDGEMENT = 
		"<html>" + ApplicationProperties.APPLICATION_NAME + " now has enough information to merge "
		+ "your portrait databases together. When the process is complete "
		+ ApplicationProperties.APPLICATION_NAME + 
		" will add the additional people into any portrait "
		+ "blocks that have already been flowed. However, " + ApplicationProperties.APPLICATION_NAME +
		" will not add any additional rows "
		+ "or columns to the portrait flows to accommodate additional people that "
		+ "may have been added.<br><br>"
		+ "<b>IT IS YOUR RESPONSIBILITY TO ENSURE THAT EVERYONE IS FLOWED APPROPRIATELY.</b> "
		+ "You may need to delete "
		+ "the portrait flow from the page and reflow the portraits with more rows "
		+ "and columns in order to "
		+ "accommodate every person that is now in the portrait flow"
		+ ".<br><br>"
		+ "Check the box below to acknowledge this message and click \"Finish\" to "
		+ "merge databases.</html>";
	
	public PortraitCDMergeWarningPanel() {

		super("Acknowledgement", null);
		super.setBodyComponent(getContentPanel());
	}
	
	private JPanel getContentPanel() {
		
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setLayout(new BoxLayout(mainContentPanel, BoxLayout.Y_AXIS));
		
		JLabel textLabel = new JLabel();
		textLabel.setText(MERGE_ACKNOWLEDGEMENT);
		mainContentPanel.add(textLabel);
		// A 20-pixel vertical gap between the text and the check box.
		mainContentPanel.add(Box.createVerticalStrut(20));
		ackBox = new JCheckBox("I agree to proof my portrait flows.");
		ackBox.setName("PCMWP.AckBox");
		ackBox.addActionListener( new ActionListener() { public
			void actionPerformed(ActionEvent ae) {

			// Relies on getInstance returning the descriptor that is attached to the running
			// wizard.
			PortraitCDMergeWarningPanelDescriptor.getInstance().getWizard()
				.setNextFinishButtonEnabled(ackBox.isSelected());					
		}}
		);
		mainContentPanel.add(ackBox);
		
		return mainContentPanel;
	}
	
	/**
	 * setSelected fires no action event, so the button state is not updated here; the descriptor
	 * disables the button itself.
	 */
	public void setAckBoxSelected(final boolean isSelected) {
		
		this.ackBox.setSelected(isSelected);
	}	

}
