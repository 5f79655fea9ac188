/*
 * Runs the import step: on entry it turns the navigation buttons off. On display it checks the
 * wizard's stored import directory and save location. For each check that fails, it adds a
 * sentence of problem text to a message buffer.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.io.File;

public class ImportPanelDescriptor extends ImageProcessingPanelDescriptor {
	
	public static final String Identifier = ImportPanelDescriptor.class.getName();
	
	private ImportPanel importPanel = null;
	
	public ImportPanelDescriptor(ImageProcessingWizard wizard) {
		super(wizard);
		
		this.importPanel = new ImportPanel(this);
		super.setPanelDescriptorIdentifier(ImportPanelDescriptor.Identifier);
		super.setPanelComponent(importPanel);
	}

	@Override
	public void aboutToDisplayPanel() {
		// With Back, Next/Finish and Cancel all off, the wizard offers no button for leaving this
		// step.
		super.getWizard().setBackButtonEnabled(false);
		super.getWizard().setNextFinishButtonEnabled(false);
		super.getWizard().setCancelButtonEnabled(false);
	}
	
	@Override
	public void displayingPanel() {
		StringBuffer    message        = new StringBuffer();
		String          importLocation = null;
		String          savePath       = null;
		File            importDirectory = null;
		File            saveFile       = null;
		
		importLocation = super.getIPWizard().getImportExportLocation();
		if (importLocation != null) {importDirectory = new File(importLocation);}
		
		// This check fails when no location was stored or the location is not an existing
		// directory.
		if (importDirectory == null || (importDirectory != null && (importDirectory.isDirectory() == false || importDirectory.exists() == false))) {
			// The separator appears only before a second message; if both checks fail, the buffer
			// holds two sentences split by a blank line.
			if (message.length() > 0) {message.append("\n\n");}
			message.append("The selected import location is not valid.  Please check the name and try again.");
		}
		
		savePath = super.getIPWizard().getSaveLocation();
		if (savePath != null) {saveFile = new File(savePath);}
		
		// Only a null path counts as invalid here; any non-null string passes, because the file is
		// not checked for existence.
		if (savePath == null) {
			if (message.length() > 0) {message.append("\n\n");}
			message.append("The selected save location is not valid.  Please check the name and try again.");
		}
		
	}

}
