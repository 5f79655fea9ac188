/*
 * Swing action that opens the image import wizard on the current data store, passing along a
 * picture-group action. The frame, model and attachment manager must be non-null, while the
 * picture-group action may be null. Current-document events enable it when a document opens and
 * disable it when the document closes.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.import_image_wizard.ImageImportWizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ImportImageAction extends AbstractAction implements PropertyChangeListener {
    
    private final Frame appFrame;
    private final ApplicationModel appModel;
    private final AttachmentManager attManager;
    private CreatePictureGroupAction action;
    
    public ImportImageAction(String text, ImageIcon icon, String desc, Frame appFrame, ApplicationModel appModel, AttachmentManager attManager, 
                                    CreatePictureGroupAction action) {
        
        super(text, icon);
        putValue(SHORT_DESCRIPTION, desc);
        setEnabled(false);
        // Null checks run after setEnabled; only the action argument may be null, and it is passed
        // to the wizard as given.
        if (appFrame == null) throw new NullPointerException("The appFrame argument can not be null.");
        this.appFrame = appFrame;
        if (appModel == null) throw new NullPointerException("The appModel argument can not be null.");
        this.appModel = appModel;
        if (attManager == null) throw new NullPointerException("The attManager argument can not be null.");
        this.action = action;
        this.attManager = attManager;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        
        DataStore current = appModel.getCurrentDataStore();
        // Does nothing when there is no current data store.
        if (current != null) {
            ImageImportWizard imageImportWizard = new ImageImportWizard(appFrame, current, attManager, action);
            imageImportWizard.showModalDialog();
        }
    }
 
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            
            // Only transitions between no document and a document change the state; switching
            // directly between two documents leaves it as it is.
            if (event.getOldValue() == null && event.getNewValue() != null) {
                
                setEnabled(true);
                
            }
            else if (event.getOldValue() != null && event.getNewValue() == null) {
                
                setEnabled(false);
            }
        }
    } 
}
