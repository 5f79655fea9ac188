/*
 * Builds the export-location step, registers its panel under the class-name identifier, and sets
 * the navigation buttons before the step shows.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

public class ExportLocationSelectionPanelDescriptor extends ImageProcessingPanelDescriptor {

	public static final String Identifier = ExportLocationSelectionPanelDescriptor.class.getName();
	
	private ExportLocationSelectionPanel selectionPanel = null;
	
	protected ExportLocationSelectionPanelDescriptor(ImageProcessingWizard wizard) {
		super(wizard);
		
		this.selectionPanel = new ExportLocationSelectionPanel(this);
		super.setPanelDescriptorIdentifier(ExportLocationSelectionPanelDescriptor.Identifier);
		super.setPanelComponent(selectionPanel);
	}
	
	@Override
	public void aboutToDisplayPanel() {
		// A null or zero-length path leaves Next/Finish off until the user picks a directory; Back
		// and Cancel stay available.
		super.getWizard().setNextFinishButtonEnabled((selectionPanel.getPathToLocation() != null) && (selectionPanel.getPathToLocation().length() > 0));
		super.getWizard().setBackButtonEnabled(true);
		super.getWizard().setCancelButtonEnabled(true);
	}

}
