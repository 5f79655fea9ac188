package com.cyrolin.dorvevo.wizards.image_processing;

import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Base for the image-processing steps. The wizard is required up front. The next and back targets
 * stay null until a subclass sets them.
 */
public class ImageProcessingPanelDescriptor extends WizardPanelDescriptor {

	private ImageProcessingWizard wizard = null;	
	private Object nextPanelDescriptor = null;
	private Object backPanelDescriptor = null;
	
	public ImageProcessingPanelDescriptor(ImageProcessingWizard wizard) {
		super(); 
		
		if (wizard != null) {
			this.wizard = wizard;
		} else {
			throw new IllegalArgumentException("ImageProcessingWizard can not be null.");
		}
	} 
	
	@Override
	public Object getNextPanelDescriptor() {
		return this.nextPanelDescriptor;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return this.backPanelDescriptor;
	}

	/**
	 * Allows subclasses to set the next panel identifier.
	 * 
	 * @param panelIdentifier
	 */
	protected void setNextPanelDescriptor(Object panelIdentifier) {
		this.nextPanelDescriptor = panelIdentifier;
	}

	/**
	 * Allows subclasses to set the back panel identifier.
	 * 
	 * @param panelIdentifier
	 */
	protected void setBackPanelDescriptor(Object panelIdentifier) {
		this.backPanelDescriptor = panelIdentifier;
	}
	
	/**
	 * Provides access to ImageProcessingWizard to subclasses.
	 * 
	 * @return
	 */
	protected ImageProcessingWizard getIPWizard() {
		// Typed access to the image-processing wizard and its shared paths, alongside the
		// getWizard() used for button state.
		return this.wizard;
	}
}
