/*
 * Sets up the shared location-selection panel to pick one book file. Once a file is chosen, its
 * absolute path is stored on the image-processing wizard and Next/Finish is enabled.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.io.File;

import javax.swing.JFileChooser;

public class BookSelectionPanel extends LocationSelectionPanel {

	private static final String PanelDescription = "<html><h3>Book Selection</h3>Press the button on the right to select the file to process.</html>";
	private static final String FieldLabel = "Book:";
	
	public BookSelectionPanel(ImageProcessingPanelDescriptor panelDescriptor) {
		super(panelDescriptor, PanelDescription, FieldLabel);
	}

	@Override
	protected JFileChooser getFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setMultiSelectionEnabled(false);
		// FILES_ONLY keeps directories out of the choice, because the chosen path is stored as the
		// book file's location.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		return fileChooser;
	}

	@Override
	protected File locationSelected(File location) {
		
		// The absolute path is kept as given, and getBookLocation later returns this same string.
		super.getPanelDescriptor().getIPWizard().setBookLocation(location.getAbsolutePath());
		super.getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
		
		return location;
	}

}
