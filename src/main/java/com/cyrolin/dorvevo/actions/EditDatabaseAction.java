/*
 * Opens the person editor wizard on the current data store and stays enabled only while a document
 * is open whose book role allows it. Two sources drive enablement. Property change events on the
 * current document also move this object's data store listener from the old store to the new one.
 * The store's resourceUpdated callbacks fire when its yearbook properties change. actionPerformed
 * first tries to check the store out, tells the wizard whether that worked, and checks the store
 * back in after the modal dialog closes.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.wizards.personeditor.PersonEditorWizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class EditDatabaseAction extends AbstractAction implements PropertyChangeListener, DataStoreListener
{
    private final Frame owner;
    private final ApplicationModel appModel;
    private final AttachmentManager attachmentManager;
    private final PageEditorModel editorModel;
    private final DataStoreManager dsManager;
    private final BoxContainerManager bcm;
    private final ApplicationProperties appProperties;
    
    public EditDatabaseAction(String text, ImageIcon icon, String description, 
                              Frame ownerFrame, ApplicationModel appModel, 
                              AttachmentManager attachmentManager,
                              PageEditorModel editorModel, DataStoreManager dsManager,
                              BoxContainerManager bcm, ApplicationProperties appProperties)
    {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, description);
        owner = ownerFrame;
        this.appModel = appModel;
        this.attachmentManager = attachmentManager;
        this.editorModel = editorModel;
        this.dsManager = dsManager;
        this.bcm = bcm;
        this.appProperties = appProperties;
        // Starts disabled; propertyChange enables it once a document with a suitable book role is
        // open.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        DataStore ds = appModel.getCurrentDataStore();
        // Stays false when checkOut throws. A store that could not be checked out is then handed
        // to the wizard as not checked out, and the action is not aborted.
        boolean checkedOut = false;
        
        try
        {
            ds.checkOut();
            checkedOut = true;
        }
        catch(Exception generic)
        {
            Logger.getLogger(EditDatabaseAction.class.getName()).log(
                    Level.INFO, "Could not check out data store.", generic);
        }

        //without production features, an exported interior opens the editor read-only
        if(!appProperties.productionFeaturesEnabled())
        {
            try
            {
                // Any interior export record clears the flag even when checkOut succeeded, and
                // records for other sections leave it unchanged. If listing fails, the failure is
                // only logged and the checkout result stands.
                for(ExportProperties properties : ds.list(ExportProperties.class))
                {
                    if(properties.getBookSection().equals(BookSection.INTERIOR))
                    {
                        checkedOut = false;
                    }
                }
            }
            catch(Exception generic)
            {
                Logger.getLogger(EditDatabaseAction.class.getName()).log(
                        Level.INFO, "Could not check out data store.", generic);
            }            
        }

        // Blocks until the modal wizard closes, after which the store is checked in. checkIn is
        // reached whether or not checkOut succeeded.
        PersonEditorWizard wizard = new PersonEditorWizard(owner, appModel.getCurrentDataStore(), checkedOut, attachmentManager, editorModel, dsManager, appModel, bcm);
        wizard.showModalDialog();
        ds.checkIn();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) 
        {
            // Covers both opening a first document and switching directly from one document to
            // another. In the switch case the listener is moved to the new store instead of being
            // left on both.
            if(event.getNewValue() != null) 
            {
                if(event.getOldValue() != null)
                {
                    ((DataStore) event.getOldValue()).removeDataStoreListener(this);
                }
                DataStore store = (DataStore) event.getNewValue();
                // Registered so that resourceUpdated can react to role changes. The listener is
                // removed again when the document closes or changes.
                store.addDataStoreListener(this);
                // Guava's getOnlyElement with a default returns null when the store has no
                // yearbook properties and throws IllegalArgumentException when it has more than
                // one. No properties enables the action; otherwise only the MASTER role does, so a
                // record with any other role or no role disables it.
                YearbookProperties properties = Iterables.getOnlyElement(store.list(YearbookProperties.class), null);
                setEnabled(properties == null || (properties != null && BookRole.MASTER.equals(properties.getBookRole())));
            }
            else if(event.getOldValue() != null && event.getNewValue() == null) 
            {
                DataStore store = (DataStore) event.getOldValue();
                if(store != null)
                {
                    store.removeDataStoreListener(this);
                }
                setEnabled(false);
            }
        }
    }

    @Override
    public void resourceUpdated(Resource resource)
    {
        // The exact class test skips subclasses of YearbookProperties. Any update to the yearbook
        // properties re-evaluates the role, so changing a book away from MASTER disables the
        // action while the document stays open.
        if(YearbookProperties.class.equals(resource.getClass()))
        {
            BookRole bookRole = ((YearbookProperties) resource).getBookRole();
            setEnabled(BookRole.MASTER.equals(bookRole));
        }
    }
    
    /**
     * The remaining listener events do not affect enablement and are deliberately empty.
     */
    @Override  public void resourceAdded(Resource resource) {}
    @Override  public void resourceRemoved(Resource resource) {}
    @Override  public void relationAdded(Resource primary, Resource secondary) {}
    @Override  public void relationRemoved(Resource primary, Resource secondary) {}
    @Override  public void attachmentAdded(Resource resource, String identifier) {}
    @Override  public void attachmentRemoved(Resource resource, String identifier) {}
}
