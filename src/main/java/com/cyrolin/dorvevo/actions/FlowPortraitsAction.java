/*
 * Opens the portrait-flow wizard on the current data store, and is enabled only for master books.
 * propertyChange moves this action's DataStoreListener from the old store to the newly opened one.
 * It also caches whether that book's YearbookProperties mark it MASTER. Focus changes then need
 * that flag plus a focused Page, and resourceUpdated refreshes the flag when the properties record
 * changes.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitFlowWizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * 
 * Action to create portrait flow.
 */
public class FlowPortraitsAction  extends AbstractAction implements PropertyChangeListener, DataStoreListener {

    /**
     * Fixed label and tooltip, since the constructor takes no text or description.
     */
    public static final String FLOW_PORTRAITS_TEXT = "Flow Portraits";
    public static final String FLOW_PORTRAITS_DESCRIPTION = "Create A New Portrait Flow";

    final private ApplicationModel appModel;
    final private AttachmentManager dsServices;
    final private DorveVoResources resources;
    final private PageEditorModel editorModel;
    final private UndoModel undoModel;
    final private PageEditorServices editorServices;
    final private Frame owner;
    final private BoxContainerManager bcm;

    public FlowPortraitsAction(final ImageIcon icon, final ApplicationModel appModel,
                               final AttachmentManager dsServices, final DorveVoResources resources,
                               final PageEditorModel editorModel, final UndoModel undoModel,
                               final PageEditorServices editorServices, final Frame owner,
                               final BoxContainerManager bcm){
        super(FLOW_PORTRAITS_TEXT, icon);
        this.putValue(SHORT_DESCRIPTION, FLOW_PORTRAITS_DESCRIPTION);
        this.appModel = appModel;
        this.dsServices = dsServices;
        this.resources = resources;
        this.editorModel = editorModel;
        this.editorServices = editorServices;
        this.undoModel = undoModel;
        this.owner = owner;
        this.bcm = bcm;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	// The store is read from appModel at click time, so the wizard works on whichever document
    	// is current then.
    	Wizard wizard = new PortraitFlowWizard(owner, this.appModel.getCurrentDataStore(),
                dsServices, resources, editorModel, editorServices, undoModel, bcm);
        wizard.showModalDialog();
    }

    /**
     * Cached master flag shared by propertyChange and resourceUpdated; false until the first
     * document opens.
     */
    private boolean currentDocumentIsMaster = false;

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final String property = event.getPropertyName();
        //enable and disable when a document is opened and closed
        if(property.equals("com.cyrolin.dorvevo.model.current_document_property")){
            //document was opened
            if(event.getNewValue() != null){
                // On a direct switch between stores, the listener is detached from the old store
                // first, so updates from the replaced book stop reaching this action.
                if(event.getOldValue() != null){
                    ((DataStore) event.getOldValue()).removeDataStoreListener(this);
                }
                DataStore store = (DataStore) event.getNewValue();
                // The listener added here is removed again when this same store closes or is
                // replaced.
                store.addDataStoreListener(this);
                // Guava's getOnlyElement returns the null default when the store has no
                // YearbookProperties and throws IllegalArgumentException when it has more than
                // one.
                YearbookProperties properties = Iterables.getOnlyElement(store.list(YearbookProperties.class), null);
                // A book without properties counts as master; for example, a store with no record
                // enables the action, while one whose role isn't MASTER disables it.
                currentDocumentIsMaster = properties == null ||
                        (properties != null && BookRole.MASTER.equals(properties.getBookRole()));
                this.setEnabled(currentDocumentIsMaster);
            }
            //document closed
            else if(event.getOldValue() != null && event.getNewValue() == null){
                DataStore store = (DataStore) event.getOldValue();
                if(store != null){
                    store.removeDataStoreListener(this);
                }
                this.setEnabled(false);
            }
        }
        //enable when a page is focused
        else if(property.equals("com.cyrolin.dorvevo.model.focused_page_property")){
            Object newValue = event.getNewValue();
            // Exact class test: a null focus or any object whose class isn't Page itself,
            // subclasses included, disables the action even in a master book.
            this.setEnabled(currentDocumentIsMaster &&
                    (newValue != null && Page.class.equals(newValue.getClass())));
        }
    }

    @Override
    public void resourceUpdated(Resource resource) {
        // A role change sets the enabled state from the new role alone, whatever page is focused.
        // The cached master flag is updated to match.
        if(YearbookProperties.class.equals(resource.getClass())){
            BookRole bookRole = ((YearbookProperties)resource).getBookRole();
            currentDocumentIsMaster = BookRole.MASTER.equals(bookRole);
            this.setEnabled(currentDocumentIsMaster);
        }
    }

    /**
     * Additions, removals, relations and attachments don't touch the master flag, so these
     * callbacks do nothing.
     */
    @Override
    public void resourceAdded(Resource resource) {
    	
    }

    @Override
    public void resourceRemoved(Resource resource) {
    	
    }

    @Override
    public void relationAdded(Resource resource, Resource related) {
    	
    }

    @Override
    public void relationRemoved(Resource resource, Resource related) {
    	
    }

    @Override
    public void attachmentAdded(Resource resource, String attachmentId) {
    	
    }

    @Override
    public void attachmentRemoved(Resource resource, String attachmentId) {
    	
    }
}
