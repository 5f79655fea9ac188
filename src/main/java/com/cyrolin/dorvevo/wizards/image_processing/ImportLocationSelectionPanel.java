/*
 * Sets up the location-selection panel to pick one directory of images to import. Its absolute
 * path goes into the wizard's shared import/export field, and Next/Finish is then enabled.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.io.File;

import javax.swing.JFileChooser;

public class ImportLocationSelectionPanel extends LocationSelectionPanel {

	private static final String PanelDescription = "<html><h3>Import Location Selection</h3>Press the button on the right to select the directory to import image from.</html>";
	private static final String FieldLabel = "Location:";

	/**
	 * @param panelDescriptor
	 */
	public ImportLocationSelectionPanel(ImageProcessingPanelDescriptor panelDescriptor) {
		super(panelDescriptor, PanelDescription, FieldLabel);
	}

	@Override
	protected JFileChooser getFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setMultiSelectionEnabled(false);
		// Only directories can be chosen, which matches the import step's check that this path is
		// an existing directory.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		return fileChooser;
	}

	@Override
	protected File locationSelected(File location) {
		
		// The export panel uses the same field; ImportPanelDescriptor reads it back through
		// getImportExportLocation.
		super.getPanelDescriptor().getIPWizard().setImportExportLocation(location.getAbsolutePath());
		super.getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
		
		return location;
	}

}
