/*
 * Builds a template from the focused page and hands it to a modal TemplateSaveDialog. It copies
 * the page's boxes, keeping picture boxes without their picture and copying text and shape boxes,
 * and drops any other box kind. It also passes along the page size and the background's resource
 * handle. The data store given to the dialog is whichever one the last current-document event
 * supplied. If the focused container is not a Page, or no page is focused, an information message
 * is shown instead.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.dialog.TemplateSaveDialog;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class SaveAsTemplateAction extends AbstractAction implements PropertyChangeListener {
    private PageEditorModel editorModel = null;
	private DialogServices services = null;
	/**
	 * Reassigned on every current-document event, including to null when the document closes.
	 */
	private DataStore dataStore = null;
	private AttachmentManager manager = null;
	private Frame parent = null;

    public SaveAsTemplateAction(String text, ImageIcon icon, String description, Frame parent,
			AttachmentManager manager, PageEditorModel editorModel, DialogServices services) {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, description);
        this.editorModel = editorModel;
        this.services = services;
        this.manager = manager;
        this.parent = parent;
        setEnabled(false);
    }

    @Override public void actionPerformed(ActionEvent e) {
        BoxContainer focusedPage = editorModel.getFocusedPage();
        if (focusedPage != null) {
            // A focused container that is not a Page is treated as a cover and refused with a
            // message.
            if (focusedPage instanceof Page) {
                PageSize pageSize = ((Page)focusedPage).getSize();
                List<Box> pageContents = focusedPage.getContents();
                // New boxes are built with copy constructors, so clearing a picture below affects
                // only the copy and not the page's own box.
                List<Box> copyList = new LinkedList<Box>();
                Iterator<Box> i = pageContents.iterator();
                while (i.hasNext()) {
                    Box box = i.next();
                    if (box instanceof PictureBox) {
                        PictureBox copyBox = new PictureBox((PictureBox)box);
                        // The template keeps the picture box's place on the page but carries no
                        // image.
                        copyBox.setPicture(null);
                        copyList.add(copyBox);
                    }
                    else if (box instanceof TextBox) {
                        TextBox copyBox = new TextBox((TextBox)box);
                        copyList.add(copyBox);
                    }
                    else if (box instanceof ShapeBox) {
                        copyList.add(new ShapeBox((ShapeBox)box));
                    }
                }
                // Stays null when the page has no background; otherwise only the handle is passed,
                // not the background object.
                ResourceHandle background = null;
                if (focusedPage.getBackground() != null) {
                    background = focusedPage.getBackground().getHandle();
                }
                // If the page yields no copyable boxes or has no size, nothing is shown and the
                // action silently does nothing. An empty page is one example.
                if (copyList.size() > 0 && pageSize != null) {
                    TemplateSaveDialog templateSaveDialog = new TemplateSaveDialog(parent, dataStore, manager,
                            copyList, pageSize, background);
                    // Being modal, setVisible blocks this handler until the dialog is closed.
                    templateSaveDialog.setModal(true);
                    templateSaveDialog.setVisible(true);
                }
            }
            else {
                services.displayInformationMessageDialog("Creating templates for covers is not currently supported.",
                        "No Page To Save");
            }
        }
        else {
            services.displayInformationMessageDialog("There is no page selected.", "No Page To Save");
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
			// The store is recorded before the enable logic, so a switch between two documents
			// updates it while leaving the enabled state alone.
			dataStore = (DataStore)event.getNewValue();
            if (event.getOldValue() == null && event.getNewValue() != null) {
                setEnabled(true);
            }
            else if (event.getOldValue() != null && event.getNewValue() == null) {
                setEnabled(false);
            }
        }
    }
}
