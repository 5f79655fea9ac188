/*
 * Lazily created single descriptor for the merge warning page, shown between the data page and the
 * import page. Each time it is about to show, it clears the check box and disables next/finish, so
 * the user must acknowledge again on every visit.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class PortraitCDMergeWarningPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = "Portrait CD Merge Warning Panel";
	/**
	 * Also reached from the panel's check box listener through getInstance.
	 */
	private static PortraitCDMergeWarningPanelDescriptor instance;
	
	public static PortraitCDMergeWarningPanelDescriptor getInstance() {
		
		if (instance == null) { instance = new PortraitCDMergeWarningPanelDescriptor(); }
		
		return instance;
	}
	
	private PortraitCDMergeWarningPanelDescriptor() {
		
		super(IDENTIFIER, new PortraitCDMergeWarningPanel());
	}

	@Override
	public Object getNextPanelDescriptor() { return ImportPanelDescriptor.IDENTIFIER; }

	@Override
	public Object getBackPanelDescriptor() { return PortraitCDDataPanelDescriptor.IDENTIFIER; }

	@Override
	public void aboutToDisplayPanel() {
		
		this.getWizard().setSkipButtonEnabled(false);
		this.getWizard().setNextFinishButtonEnabled(false);
		((PortraitCDMergeWarningPanel)getPanelComponent()).setAckBoxSelected(false);
	}

	@Override
	public void aboutToHidePanel() { }
}
