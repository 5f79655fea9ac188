/*
 * Registers SaveLocationSelectionPanel as a wizard step. On display it enables Next/Finish only if
 * the field already holds text, for example when the user comes back to this step, and it enables
 * Back and Cancel.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

public class SaveLocationSelectionPanelDescriptor extends ImageProcessingPanelDescriptor 
{
	public static final String Identifier = SaveLocationSelectionPanelDescriptor.class.getName();
	
	private SaveLocationSelectionPanel selectionPanel = null;
	
	public SaveLocationSelectionPanelDescriptor(ImageProcessingWizard wizard)
	{
		super(wizard);
		
		this.selectionPanel = new SaveLocationSelectionPanel(this);
		
		super.setPanelDescriptorIdentifier(Identifier);
		super.setPanelComponent(this.selectionPanel);
	}
	
	@Override
	public void aboutToDisplayPanel() 
	{
		super.getWizard().setNextFinishButtonEnabled(this.selectionPanel.getPathToLocation() != null && this.selectionPanel.getPathToLocation().length() > 0);
		super.getWizard().setBackButtonEnabled(true);
		super.getWizard().setCancelButtonEnabled(true);		
	}
}
