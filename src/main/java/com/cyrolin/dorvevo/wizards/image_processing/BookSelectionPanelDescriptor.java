/*
 * Builds the book-selection step: creates its panel, registers it under the class-name identifier,
 * and sets the navigation buttons each time the step is about to show.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

public class BookSelectionPanelDescriptor extends ImageProcessingPanelDescriptor {

	public static final String Identifier = BookSelectionPanelDescriptor.class.getName();
	
	private BookSelectionPanel selectionPanel = null;
	
	protected BookSelectionPanelDescriptor(ImageProcessingWizard wizard) {
		super(wizard);
		
		this.selectionPanel = new BookSelectionPanel(this);
		super.setPanelDescriptorIdentifier(BookSelectionPanelDescriptor.Identifier);
		super.setPanelComponent(selectionPanel);
	}
	
	@Override
	public void aboutToDisplayPanel() {
		// Next/Finish is enabled only if the panel already holds a non-null, non-zero-length path,
		// so a choice made earlier still counts; Back stays off on this step.
		super.getWizard().setNextFinishButtonEnabled((selectionPanel.getPathToLocation() != null) && (selectionPanel.getPathToLocation().length() > 0));
		super.getWizard().setBackButtonEnabled(false);
		super.getWizard().setCancelButtonEnabled(true);
	}

}
