/*
 * Provides a Swing action that opens the modal book settings editor for the data store that is
 * current in the application model. The action starts disabled. It turns itself on and off by
 * listening for the current document property, so it only reacts once it is registered as a
 * property change listener on whatever fires that property. The constructor only stores
 * collaborators, and each invocation builds a fresh editor from them.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.dialog.booksettings.BookSettingsEditor;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class EditBookAction extends AbstractAction implements PropertyChangeListener
{
    public static final String EDIT_BOOK_ACTION_NAME = "Edit Book Properties";    
    private Frame parent;
    private ApplicationModel appModel;
    private ApplicationProperties appProperties;
    private AttachmentManager manager;
    private PageEditorModel model;
    private PageDisplayController pdController;    
    private DialogServices dServices;
    private Logger logger = Logger.getLogger(EditBookAction.class.getName());
    private BoxContainerManager bcm;
    private final DorveVoResources resources;
    private final HttpMessenger messenger;
    private final UndoModel undoModel;

    
    public EditBookAction(
            ImageIcon icon,
            Frame parent,
            ApplicationModel appModel,
            ApplicationProperties appProperties,
            AttachmentManager manager,
            PageEditorModel model, 
            PageDisplayController pdController,
            DialogServices dServices,
            BoxContainerManager bcm,
            DorveVoResources resources,
            HttpMessenger messenger,
            UndoModel undoModel) 
    {
        super(EDIT_BOOK_ACTION_NAME, icon);
        // Stays disabled until propertyChange sees a document open, because actionPerformed builds
        // the editor from the current data store.
        setEnabled(false);
        this.parent = parent;
        this.appModel = appModel;
        this.appProperties = appProperties;
        this.manager = manager;
        this.model = model;
        this.pdController = pdController;
        this.dServices = dServices;
        this.bcm = bcm;
        this.resources = resources;
        this.messenger = messenger;
        this.undoModel = undoModel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        DataStore store = appModel.getCurrentDataStore();
        // A new editor is built on every invocation with whatever store is current at that moment,
        // so the dialog reflects the book open when the action fires. The brand passed is the
        // static ApplicationProperties constant, not a value read from the appProperties field.
        BookSettingsEditor editor = new BookSettingsEditor(parent, resources, manager, model, bcm, store, messenger, dServices, ApplicationProperties.BRAND, undoModel);
        editor.showModalDialog();
    }
    
    /**
     * Matches a page whose handle equals the partner handle of the page given at construction. If
     * the construction page is null, or that page has no partner, apply returns false for every
     * argument.
     */
    private static class IsPartner implements Predicate<Page>
    {
        private Page page;
        public IsPartner(Page page)
        {
            this.page = page;
        }
        public boolean apply(Page other)
        {
            ResourceHandle ph = page != null ? page.getPartner() : null;
            ResourceHandle oh = page != null ? other.getHandle() : null;
            return ph != null && oh != null && ph.equals(oh);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Only changes between no document and some document alter the enabled state. Switching
        // straight from one open document to another, where both the old and new values are
        // non-null, leaves the state as it was.
        if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) 
        {
            if(event.getOldValue() == null && event.getNewValue() != null) 
            {
                setEnabled(true);
            }
            else if(event.getOldValue() != null && event.getNewValue() == null) 
            {
                setEnabled(false);
            }
        }
    }    
}
