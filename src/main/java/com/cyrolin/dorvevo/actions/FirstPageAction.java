/*
 * Jumps to the first page of the open document and is enabled only while a document is open; it
 * subscribes itself to current-document changes in its constructor.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.model.ApplicationModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * action to go to the first page in the document
 *
 */
public class FirstPageAction extends AbstractAction implements PropertyChangeListener {

	private ApplicationModel appModel;
	private PageDisplayController pdController = null;
    
    public FirstPageAction(String text, ImageIcon icon, String desc, 
    		ApplicationModel appModel, PageDisplayController controller){
    	super(text, icon);
    	putValue(SHORT_DESCRIPTION, desc);
    	this.appModel = appModel;
    	// Registering here, before any document opens, lets the first open event enable the action
    	// without outside wiring for this property.
    	this.appModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.current_document_property", this);
    	pdController = controller;
    	//set initially disabled until a document is opened
    	setEnabled(false);
    }


	@Override
	public void actionPerformed(ActionEvent e) {
		pdController.loadFirstPage();
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		if(pce.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")){
			// Any non-null new document enables it, a switch between documents included; closing
			// the document disables it.
			setEnabled(pce.getNewValue() != null);
		}
	}
	
	

}
