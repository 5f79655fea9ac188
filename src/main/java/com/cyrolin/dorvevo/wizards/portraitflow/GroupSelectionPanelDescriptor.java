/*
 * Wraps GroupSelectionPanel as the wizard step between the category step and preview loading.
 * Before the panel is shown, it reads the group list from the wizard property
 * "group_list_property", passes it to the panel, and enables Next only when that list is
 * non-empty. When the user leaves with Next, it stores the selected group under
 * "flowed_group_property".
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.util.List;

/**
 * Panel descriptor used for selecting the portrait group to flow.
 *
 */
public class GroupSelectionPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = GroupSelectionPanelDescriptor.class.getName();
	private final GroupSelectionPanel panel;

	public GroupSelectionPanelDescriptor (AttachmentManager dsServices) {
		this.panel = new GroupSelectionPanel (dsServices);
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return CategoryPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return PreviewLoadingPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			@SuppressWarnings("unchecked")
			List<PortraitGroup> groups = (List<PortraitGroup>) wizard.getWizardProperty("group_list_property");
			panel.setGroupList(groups);
			// Setup the buttons...
			wizard.setBackButtonEnabled(true);
			// groups must be non-null here; an empty list disables Next.
			wizard.setNextFinishButtonEnabled(groups.size() > 0);
			wizard.setCancelButtonEnabled(true);
		}
	}

	@Override
	public void finishingPanel(String action) {
		// Back and Cancel leave the stored group unchanged.
		if (action.equals("NextButtonActionCommand")) {
			Wizard wizard = getWizard();
			if (wizard != null) {
				wizard.setWizardProperty("flowed_group_property", panel.getSelectedGroup());
			}
		}
	}
}
