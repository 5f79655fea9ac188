/*
 * Moves the page display forward by one page, enabled only while a document is open. The action
 * registers itself with the application model for current-document changes and uses them to toggle
 * its enabled state, while the actual paging is delegated to the page display controller.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.model.ApplicationModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class NextPageAction extends AbstractAction implements PropertyChangeListener {

	private ApplicationModel appModel;
	private PageDisplayController pdController;

	public NextPageAction(String text, ImageIcon icon, String desc, ApplicationModel appModel, PageDisplayController pdController) {
		super(text, icon);
		putValue(AbstractAction.SHORT_DESCRIPTION, desc);
		this.appModel = appModel;
		// Registered for the current-document property only, so the name check in propertyChange
		// filters nothing else through this registration.
		this.appModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.current_document_property", this);
		this.pdController = pdController;
		// Starts disabled; it becomes usable once a current-document event carries a non-null
		// document.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent arg0) {
		pdController.loadNextPage();
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
			// A null new value, meaning the document was closed, disables the action.
			setEnabled((pce.getNewValue() != null));
		}
	}
	
}
