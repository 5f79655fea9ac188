/*
 * Lets the user place teachers and assistants first, last or not at all. The descriptor loads the
 * group's current positions into two radio groups when the panel is shown. On Next it writes the
 * choices back to the group and into wizard properties; on any other button it checks the group
 * back into the data store.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanel;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel descriptor for choosing where teachers and assistants go in a group's flow: first, last,
 * or not used. The choice is kept on the flowed group.
 */
public class SortOrderSelectionPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = SortOrderSelectionPanelDescriptor.class.getName();

	private final SortOrderPanel panel = new SortOrderPanel();

	public SortOrderSelectionPanelDescriptor() {
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return GroupSelectionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return LayoutSelectionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
			wizard.setCancelButtonEnabled(true);

			// The flowed group must already be in the wizard properties; a null group would throw
			// here.
			PortraitGroup group = (PortraitGroup) wizard.getWizardProperty(PortraitFlowWizard.FLOWED_GROUP_PROPERTY);
			// A null position selects the first button.
			panel.teachers.select(group.getTeacherPosition());
			panel.assistants.select(group.getAssistantPosition());
		}
	}

	/**
	 * Next stores the choice on the group; Back and Cancel check the group in again, as the
	 * preview loading checked it out.
	 */
	@Override
	public void finishingPanel(String action) {
		Wizard wizard = getWizard();
		if (wizard != null) {
			PortraitGroup group = (PortraitGroup) wizard.getWizardProperty(PortraitFlowWizard.FLOWED_GROUP_PROPERTY);
			// Finish also arrives as this command through Wizard's Adapter, so it stores the
			// choice too.
			if (action.equals("NextButtonActionCommand")) {
				group.setTeacherPosition(panel.teachers.getSelected());
				group.setAssistantPosition(panel.assistants.getSelected());
				// Copies the positions into wizard properties as well, for later panels to read.
				wizard.setWizardProperty(PortraitFlowWizard.TEACHER_POSITION_PROPERTY, group.getTeacherPosition());
				wizard.setWizardProperty(PortraitFlowWizard.ASSISTANT_POSITION_PROPERTY, group.getAssistantPosition());
			} else {
				DataStore target = (DataStore) wizard.getWizardProperty(PortraitFlowWizard.DATA_STORE_PROPERTY);
				// The data store must be in the wizard properties; action must not be null, or
				// equals above throws.
				target.checkIn(group);
			}
		}
	}

	private static class SortOrderPanel extends WizardPanel {
		private static final long serialVersionUID = 1L;
		final PositionChoice teachers = new PositionChoice("Teachers");
		final PositionChoice assistants = new PositionChoice("Assistants and Staff");

		SortOrderPanel() {
			super("Select the Sort Order", "Click \"Next\" To Continue...");
			JPanel body = new JPanel(new GridLayout(2, 1));
			body.add(teachers);
			body.add(assistants);
			setBodyComponent(body);
		}
	}

	/**
	 * One radio button per StaffPosition.
	 */
	private static class PositionChoice extends JPanel {
		private static final long serialVersionUID = 1L;
		private final String[] labels = { "Place First", "Place Last", "Do Not Use" };
		/**
		 * Button i stands for the StaffPosition with ordinal i, and its label is labels[i].
		 */
		private final JRadioButton[] buttons = new JRadioButton[StaffPosition.values().length];

		PositionChoice(String title) {
			super(new GridLayout(3, 1));
			setBorder(BorderFactory.createTitledBorder(title));
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < buttons.length; i++) {
				// The first button starts selected, and the ButtonGroup then keeps exactly one
				// selected.
				buttons[i] = new JRadioButton(labels[i], i == 0);
				group.add(buttons[i]);
				add(buttons[i]);
			}
		}

		void select(StaffPosition position) {
			buttons[position != null ? position.ordinal() : 0].setSelected(true);
		}

		StaffPosition getSelected() {
			int i = 0;
			// Because one button is always selected, this loop always stops inside the array.
			while (!buttons[i].isSelected()) {
				i++;
			}
			return StaffPosition.values()[i];
		}
	}
}
