/*
 * Shows the import step in a fixed-size BorderLayout panel and defines a background task that
 * reports import stages to a StatusTrackerDialog. The task keeps any failure and a completion flag
 * that callers can read once it ends. Its finally block closes the tracker dialog. displayImportUI
 * replaces the panel's contents with a wait message.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import com.cyrolin.dorvevo.dialog.StatusTrackerDialog;

import java.awt.BorderLayout;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ImportPanel extends JPanel {
	
	private ImageProcessingPanelDescriptor panelDescriptor = null;
	private final Logger logger = Logger.getLogger(ImportPanel.class.getName());
	
	public ImportPanel(ImageProcessingPanelDescriptor panelDescriptor) {
		super();
		
		// The descriptor is checked before the layout is built, so a null argument throws before
		// any UI work.
		this.setPanelDescriptor(panelDescriptor);
		this.createUI();
		
	}
	/**
	 * Runs the import, reporting progress to the status tracker and
	 * recording any failure for later retrieval.
	 */
	private class ImportTask implements Runnable {
		
		private File destinationPath           = null;
		private File sourcePath                = null;
		private StatusTrackerDialog statusTracker = null;
		/**
		 * Stays null on success; at most one of the two catch blocks sets it, because the first
		 * one returns.
		 */
		private Exception importException      = null;
		/**
		 * Set in finally, so it becomes true whether the run succeeded, failed or returned early.
		 */
		private boolean taskComplete           = false;
		
		public Exception getTaskError() {return this.importException;}
		
		public boolean isComplete() {return this.taskComplete;}
		
		@Override
		public void run() {
			logger.finest("Source Path: " + this.sourcePath);
			logger.finest("Destination Path: " + this.destinationPath);
			logger.finest("Status Tracker: " + this.statusTracker);
			
			try {
				
				try  {

					// A failure in this first stage is wrapped as a save-file error and the run
					// returns at once, skipping the import stage; finally still runs.
					statusTracker.setStatusTextLabel("Saving book to " + this.destinationPath.getName());
					statusTracker.setProgressIndeterminate(false);
				}
				catch (Exception e) {
					
					this.importException = new Exception("Unable to create save file.", e);
					return;
				}
				
				try {
					
					statusTracker.setStatusTextLabel("Importing images to " + this.destinationPath.getName());
				}
				catch (Exception e) {
					
					// A failure in this stage is logged at WARNING and wrapped, and control then
					// falls through to finally.
					logger.log(Level.WARNING, "Import failed.", e);
					this.importException = new Exception("General failure while importing images.", e);
				}
				

			}
			finally {
				
				// The completion flag is set before the dialog is closed.
				this.taskComplete = true; 
				this.statusTracker.killDialog();
				
			}
			
 		}
		
	}

	public void displayErrorUI() {
	}
	private void displayImportUI() {
		JLabel waitLabel = new JLabel("<html><h3>Starting import, please wait...</h3></html>");

		// removeAll clears the earlier content so the wait label is the only child; it goes in the
		// NORTH region of the layout set in createUI.
		this.removeAll();
		this.add(waitLabel, BorderLayout.NORTH);
	}
	
	private void setPanelDescriptor(ImageProcessingPanelDescriptor panelDescriptor) {
		if (panelDescriptor != null) {
			this.panelDescriptor = panelDescriptor;
		} else {
			throw new IllegalArgumentException("ImageProcessingPanelDescriptor can not be null.");
		}
	}
	
	private void createUI() {
		super.setBorder(new EmptyBorder(4,4,4,4));
		super.setLayout(new BorderLayout());
		
		// Minimum, maximum and preferred sizes all equal DefaultSize (480x360), the same size
		// ImageProcessingWizard gives its dialog.
		super.setMinimumSize(ImageProcessingWizard.DefaultSize);
		super.setMaximumSize(ImageProcessingWizard.DefaultSize);
		super.setPreferredSize(ImageProcessingWizard.DefaultSize);
		
	}
	
}
