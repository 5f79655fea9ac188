/*
 * Builds the import-location step, registers its panel under the class-name identifier, and sets
 * the navigation buttons before the step shows.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

public class ImportLocationSelectionPanelDescriptor extends ImageProcessingPanelDescriptor {

	public static final String Identifier = ImportLocationSelectionPanelDescriptor.class.getName();
	
	private ImportLocationSelectionPanel selectionPanel = null;
	
	public ImportLocationSelectionPanelDescriptor(ImageProcessingWizard wizard) {
		super(wizard);
		
		selectionPanel = new ImportLocationSelectionPanel(this);
		super.setPanelDescriptorIdentifier(ImportLocationSelectionPanelDescriptor.Identifier);
		super.setPanelComponent(selectionPanel);
	}

	@Override
	public void aboutToDisplayPanel() {
		// Next/Finish is on only if a non-null, non-zero-length path is already held, so a
		// directory chosen earlier still counts; Back and Cancel stay available.
		super.getWizard().setNextFinishButtonEnabled((selectionPanel.getPathToLocation() != null) && (selectionPanel.getPathToLocation().length() > 0));
		super.getWizard().setBackButtonEnabled(true);
		super.getWizard().setCancelButtonEnabled(true);
	}
	
}
