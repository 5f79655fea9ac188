/*
 * Sets up the location-selection panel to pick one directory for exported images. The directory's
 * absolute path goes into the wizard's shared import/export field, and Next/Finish is then
 * enabled.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.io.File;

import javax.swing.JFileChooser;

public class ExportLocationSelectionPanel extends LocationSelectionPanel {

	private static final String ExportPanelDescription = "<html><h3>Export Location Selection</h3>Press the button on the right to select the directory where exported images will be placed.</html>";
	private static final String ExportFieldLabel = "Location:";

	/**
	 * @param panelDescriptor
	 */
	public ExportLocationSelectionPanel(ImageProcessingPanelDescriptor panelDescriptor) {
		super(panelDescriptor, ExportPanelDescription, ExportFieldLabel);
	}

	@Override
	protected JFileChooser getFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setMultiSelectionEnabled(false);
		// Only directories can be chosen, which matches the export step's later check that this
		// path is an existing directory.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		return fileChooser;
	}

	@Override
	protected File locationSelected(File location) {
		
		// The import panel writes this same wizard field, so whichever selection ran last sets the
		// location.
		super.getPanelDescriptor().getIPWizard().setImportExportLocation(location.getAbsolutePath());
		super.getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
		
		return location;
	}

}
