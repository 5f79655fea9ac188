/*
 * Opens an image-processing wizard owned by the given frame. The action starts disabled, and its
 * propertyChange ignores every event, so enabling it depends on outside calls to setEnabled.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.wizards.image_processing.ImageProcessingWizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ShowImportExportAction extends AbstractAction
        implements PropertyChangeListener {
    private Frame owner;

    public ShowImportExportAction(String text, ImageIcon icon, String description, Frame ownerFrame) {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, description);
        owner = ownerFrame;
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Constructing the wizard is the whole action; no reference to it is kept here.
        new ImageProcessingWizard(owner);
    }

    public void propertyChange(PropertyChangeEvent event) {

    }
}
