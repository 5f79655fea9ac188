package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.model.ApplicationModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Causes the editor window to load the last page of the currently loaded book
 */
public class LastPageAction extends AbstractAction implements PropertyChangeListener
{
	// Main objects
	private ApplicationModel appModel;
	private PageDisplayController pdController;
	
	// Constructor
	public LastPageAction(String text, ImageIcon icon, String desc, ApplicationModel appModel,
			PageDisplayController pdController)
	{
		super(text, icon);
		putValue(SHORT_DESCRIPTION, desc);
		this.appModel = appModel;
		// Registering here keeps the enabled state in step with opening and closing a book.
		this.appModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.current_document_property", this);
		this.pdController = pdController;
		this.setEnabled(false);
	}
	
	// Handles action event for last page action
	public void actionPerformed(ActionEvent ae)
	{
		pdController.loadLastPage();
	}
	
	// Handles property change event for last page action
	public void propertyChange(PropertyChangeEvent pce)
	{
		if(pce.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			// Enabled whenever any document is loaded, whatever the old value was.
			setEnabled(pce.getNewValue() != null);
		}
	}
}
