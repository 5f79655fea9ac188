package com.cyrolin.dorvevo.wizards.image_processing;

import com.cyrolin.dorvevo.wizards.Wizard;

import java.awt.Dimension;
import java.awt.Frame;

/**
 * Holds the paths chosen across the steps. Each stays null until a selection panel sets it.
 */
public class ImageProcessingWizard extends Wizard {

	public static final Dimension DefaultSize = new Dimension(480,360);
	
	private String bookPath        = null;
	private String importExportPath = null;
	private String savePath        = null;
	
	public ImageProcessingWizard(Frame owner) {
		super(owner);
		
		// Current, minimum and maximum size are all 480x360, so the dialog can't be resized.
		super.getDialog().setSize(DefaultSize);
		super.getDialog().setMaximumSize(DefaultSize);
		super.getDialog().setMinimumSize(DefaultSize);
		
	}

	/**
	 * Not supported.  Use showExportDialog or showImportDialog instead.
	 */
	@Override
	public int showModalDialog() {
		// Always throws, so this wizard can't be opened through the generic modal call.
		throw new UnsupportedOperationException("Use showExportDialog or showImportDialog instead.");
	}
	
	/**
	 * Sets the location of the book file.
	 * 
	 * @param bookPath
	 */
	protected void setBookLocation(String bookPath) {
		this.bookPath = bookPath;
	}

	/**
	 * Gets the location of the book file.
	 * 
	 * @return
	 */
	protected String getBookLocation() {
		return this.bookPath;
	}

	/**
	 * Sets the location of the importExportDirectory.
	 * 
	 * @param importExportPath
	 */
	protected void setImportExportLocation(String importExportPath) {
		// Shared by the import and export choosers. Whichever chooser ran last wins.
		this.importExportPath = importExportPath;
	}

	/**
	 * Gets the location where import images are found or export images placed.
	 * 
	 * @return
	 */
	protected String getImportExportLocation() {
		return this.importExportPath;
	}

	/**
	 * Sets the save location (used by import wizard).
	 * 
	 * @param savePath
	 */
	protected void setSaveLocation(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * Gets the save location (used by import wizard).
	 * 
	 * @return
	 */
	protected String getSaveLocation() {
		return this.savePath;
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Always throws. This class has no standalone entry point.
		throw new UnsupportedOperationException("Not supported");
	}
  
}
