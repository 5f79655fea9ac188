/*
 * Runs the export step: on entry it turns all navigation buttons off. On display it checks that
 * the wizard's import/export location names an existing directory, and adds text about any problem
 * to a message buffer.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.io.File;

public class ExportPanelDescriptor extends ImageProcessingPanelDescriptor {

	public static final String Identifier = ExportPanelDescriptor.class.getName();
	
	private ExportPanel exportPanel = null;
	
	public ExportPanelDescriptor(ImageProcessingWizard wizard) {
		super(wizard);
		
		this.exportPanel = new ExportPanel(this);
		super.setPanelDescriptorIdentifier(ExportPanelDescriptor.Identifier);
		super.setPanelComponent(exportPanel);
	}
	
	@Override
	public void aboutToDisplayPanel() {
		// With all three buttons off, the wizard offers no button for leaving or cancelling from
		// this step.
		super.getWizard().setBackButtonEnabled(false);
		super.getWizard().setNextFinishButtonEnabled(false);
		super.getWizard().setCancelButtonEnabled(false);
	}	
	@Override
	public void displayingPanel() {
		StringBuffer    message        = new StringBuffer();
		String          exportLocation = null;
		File            exportDirectory = null;
		
		exportLocation = super.getIPWizard().getImportExportLocation();
		if (exportLocation != null) {exportDirectory = new File(exportLocation);}
		
		// The check fails when no path was stored or the path is not an existing directory; for
		// example, a path to a regular file makes isDirectory false.
		if (exportDirectory == null || (exportDirectory != null && (exportDirectory.isDirectory() == false || exportDirectory.exists() == false))) {
			// A blank-line separator is added only when text is already present, so separate
			// messages are kept apart.
			if (message.length() > 0) {message.append("\n\n");}
			message.append("The selected export location is not valid.  Please check the name and try again.");
		}
		
	}

}
