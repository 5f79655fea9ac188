/*
 * Registers PathSelectionPanel as the opening wizard step under this class's name. The next step
 * is whichever descriptor identifier the panel holds. Back is disabled here, and Next/Finish is
 * enabled only once an operation has been chosen.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

public class PathSelectionPanelDescriptor extends ImageProcessingPanelDescriptor
{
	public static final String Identifier = PathSelectionPanelDescriptor.class.getName();
	
	private PathSelectionPanel selectionPanel = null;
	
	protected PathSelectionPanelDescriptor(ImageProcessingWizard wizard)
	{
		super(wizard);
		
		this.selectionPanel = new PathSelectionPanel(this);
		
		super.setPanelDescriptorIdentifier(Identifier);
		super.setPanelComponent(this.selectionPanel);
	}

	@Override
	public Object getNextPanelDescriptor() 
	{
		// The panel class will return the name of the next panel to display.
		return this.selectionPanel.getSelectedOption();
	}

	@Override
	public void aboutToDisplayPanel() 
	{
		// Re-entering the step after a choice keeps Next/Finish enabled, because the selection is
		// kept in the panel.
		super.getWizard().setNextFinishButtonEnabled(this.selectionPanel.getSelectedOption() != null);
		super.getWizard().setBackButtonEnabled(false);
		super.getWizard().setCancelButtonEnabled(true);
	}
}
