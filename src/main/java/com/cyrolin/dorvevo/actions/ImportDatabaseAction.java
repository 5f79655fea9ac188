/*
 * Swing action that runs the portrait CD import wizard on the current data store. If the store
 * already holds Person records, it first checks the store out, and if that fails it warns the user
 * and stops. If the wizard reports an error without merging, a delete-database task runs while
 * user input is blocked. A store checked out here is checked in at the end. Document changes move
 * this object's data-store listener to the new store, and updates to YearbookProperties
 * re-evaluate enablement from the book role.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.task.DeleteDatabaseCallable;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards.portrait_cd_wizard.PortraitCDWizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ImportDatabaseAction extends AbstractAction implements PropertyChangeListener, DataStoreListener {
    
    private Frame owner;
    private final ApplicationModel appModel;
    private final AttachmentManager attManager;
    private final DialogServices dServices;
    private final PageEditorModel editorModel;
    private final AsynchronousTaskServices taskServices;
    private final BoxContainerManager bcm;
    
    public ImportDatabaseAction(String text, ImageIcon icon, String desc, Frame owner, ApplicationModel appModel, AttachmentManager attManager, 
                                        DialogServices dServices, PageEditorModel editorModel, AsynchronousTaskServices taskServices, BoxContainerManager bcm) {
    
        super(text, icon);
        putValue(SHORT_DESCRIPTION, desc);
        this.owner = owner;
        this.appModel = appModel;
        this.attManager = attManager;
        this.dServices = dServices;
        this.editorModel = editorModel;
        this.taskServices = taskServices;
        this.bcm = bcm;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        
        DataStore dataStore = appModel.getCurrentDataStore();
        boolean checkedOut = false; 
        // Checkout is tried only when the store already holds Person records; checkedOut makes the
        // final checkIn match it.
        if (dataStore.list(Person.class).size() > 0) {
            
            try {
                
                dataStore.checkOut();
                checkedOut = true;
            }
            catch (Exception generic) {
                
                // Any checkout failure is logged at info level and the user is warned; the wizard
                // is not opened.
                Logger.getLogger(ImportDatabaseAction.class.getName()).log(Level.INFO, "Could not check out data store.", generic);
                String title = "Cannot Import";
                String message = "Cannot import your database at this time. Please make sure no other users are currently working on the book and try again.";
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        PortraitCDWizard pcdWizard = new PortraitCDWizard(owner, appModel.getCurrentDataStore(), attManager, dServices, editorModel, bcm);
        pcdWizard.showModalDialog();
        // Cleanup runs only when the wizard recorded an error and the merge flag is false.
        if (pcdWizard.getWizardProperty("error") != null && 
                (Boolean)pcdWizard.getWizardProperty("merge_databases") == false) {
            
            MonitoredCallable<Boolean> callable = new DeleteDatabaseCallable(dataStore, editorModel, dServices, bcm);
            try {
                
                // Runs the deletion with user input blocked; an ExecutionException is only
                // printed, and the store is still checked in below.
                taskServices.executeAndBlockUserInput(callable);
            }
            catch (ExecutionException execution) {
                
                execution.printStackTrace();
            }
        }
        if (checkedOut) dataStore.checkIn();
    }
 
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            
            if (event.getNewValue() != null) {
                
                // The listener moves from the old store to the new one, so updates from the
                // replaced document no longer reach this action.
                if (event.getOldValue() != null) {
                    
                    ((DataStore)event.getOldValue()).removeDataStoreListener(this);
                }
                DataStore store = (DataStore)event.getNewValue();
                store.addDataStoreListener(this);
                // Guava's getOnlyElement with a default gives null when there are no
                // YearbookProperties and throws when there is more than one.
                YearbookProperties properties = Iterables.getOnlyElement(store.list(YearbookProperties.class), null);
                // No properties, or a MASTER role, enables the action; any other role disables it.
                setEnabled((properties == null) || (properties != null && BookRole.MASTER.equals(properties.getBookRole())));
            }
            else if (event.getOldValue() != null && event.getNewValue() == null) {
                
                DataStore store = (DataStore)event.getOldValue();
                if (store != null) {
                    
                    store.removeDataStoreListener(this);
                }
                setEnabled(false);
            }
        }
    }
    
    @Override
    public void resourceAdded(Resource resource) {
        
    }

    @Override
    public void resourceUpdated(Resource resource) {
        
        // Only an exact YearbookProperties class match counts. The new role then decides
        // enablement, and a null role disables the action.
        if (YearbookProperties.class.equals(resource.getClass())) {
            BookRole bookRole = ((YearbookProperties)resource).getBookRole();
            setEnabled(BookRole.MASTER.equals(bookRole));
        }
    }

    @Override
    public void resourceRemoved(Resource resource) {
        
    }
    
    @Override
    public void relationAdded(Resource primary, Resource secondary) { 
        
    }
    
    @Override
    public void relationRemoved(Resource primary, Resource secondary) {
        
    }

    @Override
    public void attachmentAdded(Resource resource, String attKey) {
        
    }

    @Override
    public void attachmentRemoved(Resource resource, String attKey) {
        
    }
}
