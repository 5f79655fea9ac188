/*
 * Swing action that toggles the page editor model's grid display and renames itself to describe
 * the next toggle. Current-document events enable it when a document opens and disable it when the
 * document closes.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class GridEnabledAction extends AbstractAction implements PropertyChangeListener {
    
    private PageEditorModel model = null;

    public GridEnabledAction(String text, ImageIcon icon, String desc, PageEditorModel model) {
        
        super(text, icon);
        putValue(SHORT_DESCRIPTION, desc);
        this.model = model;
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
        
        Boolean isEnabled = model.getDisplayGrid();
        // The name describes what the next click will do, so hiding the grid relabels the action
        // to show it.
        if (isEnabled) {
            
            model.setDisplayGrid(false);
            putValue(NAME, "Show Snap To Grid");
        }
        else {
            
            model.setDisplayGrid(true);
            putValue(NAME, "Hide Snap To Grid");
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            
            // Only transitions between no document and a document change the state; switching
            // directly between two documents leaves it as it is.
            if (event.getOldValue() == null && event.getNewValue() != null) setEnabled(true);
            else if (event.getOldValue() != null && event.getNewValue() == null) setEnabled(false);
        }
    }
}
