/*
 * Moves the page display back one page through the controller, and is enabled only while a
 * document is open.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.model.ApplicationModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class PrevPageAction extends AbstractAction implements PropertyChangeListener
{
	private ApplicationModel appModel;
	private PageDisplayController pdController;
	
	/**
	 * Constructs the PrevPageAction and returns it.
	 */
	public PrevPageAction(String text, ImageIcon icon, String desc, 
			ApplicationModel appModel, PageDisplayController pdController)
	{
		super(text, icon);
		
		putValue(SHORT_DESCRIPTION, desc);
		this.appModel = appModel;
		// Registers for the current-document property itself, so the action starts disabled, turns
		// on when a document is set and turns off again when the new value is null.
		this.appModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.current_document_property", this);
		this.pdController = pdController;
		
		setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pdController.loadPreviousPage();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		if(pce.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			setEnabled(pce.getNewValue() != null);
		}
	}
}
