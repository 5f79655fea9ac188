/*
 * Holds the export step's panel and the descriptor it requires; errors are written to standard
 * output, not shown in the UI.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.util.logging.Logger;

import javax.swing.JPanel;

public class ExportPanel extends JPanel {

	private ImageProcessingPanelDescriptor panelDescriptor = null;
	private final Logger logger = Logger.getLogger(ExportPanel.class.getName());

	public ExportPanel(ImageProcessingPanelDescriptor panelDescriptor) {
		super();
		// A null descriptor is rejected here, so panelDescriptor is never null once the object
		// exists.
		if (panelDescriptor != null) {
			this.panelDescriptor = panelDescriptor;
		} else {
			throw new IllegalArgumentException("Panel descriptor can not be null.");
		}
	}
	
	protected void displayErrorPanel(String errorMessage) {
		// Only writes the error to the console.
		System.out.println("Error: " + errorMessage);
	}

}
