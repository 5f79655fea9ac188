/*
 * Switches the page editor from two-page to single-page view. Running it checks the controller's
 * current pages in, changes the model's view mode and refreshes the display, in that order.
 * Enabled state follows events: a current-document change enables it when a document is present,
 * and a view-mode change enables it only for two-page mode.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class OnePageViewAction extends AbstractAction implements PropertyChangeListener {
    private PageEditorModel model = null;
    private PageDisplayController pdController = null;

    public OnePageViewAction(String text, ImageIcon icon, String description, PageEditorModel editorModel, PageDisplayController pdController) {
        super(text, icon);
        putValue(AbstractAction.SHORT_DESCRIPTION, description);
        model = editorModel;
        this.pdController = pdController;
        // Starts disabled; propertyChange is the only place that enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
    	if (!model.getViewMode().equals(EditorViewMode.SINGLE_PAGE)) {
    		// Pages are checked in before the mode changes so the refresh afterwards reloads pages
    		// for the single-page layout.
    		pdController.checkInCurrentPages();
    		model.setViewMode(EditorViewMode.SINGLE_PAGE);
    		pdController.refresh();
    	}
    }

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
			setEnabled(event.getNewValue() != null);
		} else if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.view_mode_property")) {
			// The new value is cast to EditorViewMode; switching to SINGLE_PAGE disables the
			// action, and switching to TWO_PAGE enables it again.
			setEnabled(((EditorViewMode) event.getNewValue()).equals(EditorViewMode.TWO_PAGE));
		}
	}	
	
}
