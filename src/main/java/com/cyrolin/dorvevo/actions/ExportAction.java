/*
 * Starts the submission wizard for exporting the interior of the open book, but only after
 * checking that there are no unsaved edits. The action commits and checks out the current store.
 * It opens the wizard directly for a local SQLite store, and for an HTTP store only when no
 * interior export is already recorded. The known data store errors are shown to the user, and the
 * store is checked in afterwards. Enablement follows the current document property and, for a
 * local store, the book role in its yearbook properties.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import net.dorvevo.submission.SubmissionWizard;

public class ExportAction extends AbstractAction implements PropertyChangeListener
{
    private ApplicationModel appModel;
    private UndoModel undoModel;
    private PageEditorModel editorModel;
    private DialogServices dialogServices;
    private AttachmentManager dsServices;
    private Frame owner;
    private ApplicationSettings appSettings;
    private final PageDisplayController displayController;
    private final DorveVoResources resources;
    private final DataStoreManager dataStoreManager;
    private final HttpMessengerSupplier httpMessengerSupplier;
    
    public ExportAction(String text, ImageIcon icon, String description, Frame owner, 
                        ApplicationModel appModel, UndoModel undoModel, 
                        PageEditorModel editorModel, PageDisplayController displayController, 
                        DialogServices dialogServices, AttachmentManager dsServices,
                        ApplicationSettings appSettings, DorveVoResources resources,
                        DataStoreManager dataStoreManager,
                        HttpMessengerSupplier httpMessengerSupplier
    )
    {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, description);
        
        // The application model, undo model, dialog services, editor model, attachment manager and
        // settings are checked here, and a null one throws NullPointerException. The owner frame,
        // resources, store manager, messenger supplier and display controller are stored as given.
        if(appModel == null)
        {
            throw new NullPointerException("The ApplicationModel argument cannot be null.");
        }
        this.appModel = appModel;

        if(undoModel == null)
        {
            throw new NullPointerException("The UndoModel argument cannot be null.");
        }
        this.undoModel = undoModel;
        
        if(dialogServices == null)
        {
            throw new NullPointerException("The DialogServices argument cannot be null.");
        }
        this.dialogServices = dialogServices;
        
        if(editorModel == null)
        {
            throw new NullPointerException("The PageEditorModel argument cannot be null.");
        }
        this.editorModel = editorModel;

        if(dsServices == null)
        {
            throw new NullPointerException("The AttachmentManager argument cannot be null.");
        }
        this.dsServices = dsServices;

        if(appSettings == null)
        {
            throw new NullPointerException("The appSettings argument can not be null.");
        }
        this.appSettings = appSettings;
        this.resources = resources;
        this.dataStoreManager = dataStoreManager;
        this.httpMessengerSupplier = httpMessengerSupplier;
        this.displayController = displayController;
        this.owner = owner;
        // Disabled until a document opens; propertyChange then decides whether it may be enabled.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Any undo history counts as unsaved work. The user is told to save first, and nothing is
        // committed or checked out.
        if(undoModel.getUndoStackSize() > 0)
        {
            dialogServices.displayInformationMessageDialog(
                "Your book has unsaved changes. Please save your book before exporting.", 
                "Unable to Export"
            );
        }
        else
        {
            DataStore current = appModel.getCurrentDataStore();
        
            if(current != null)
            {
                try
                {
                    // If commit or checkOut throws one of the four caught exceptions, no wizard
                    // opens and the error is shown, and the finally block still checks the store
                    // in.
                    current.commit();
                    current.checkOut();
                    
                    // Exact class comparison: a subclass of SQLiteDataStore or HttpDataStore
                    // matches neither branch, and then no wizard opens.
                    if(SQLiteDataStore.class.equals(current.getClass()))
                    {
                        // Each wizard gets a new messenger from the supplier and always targets
                        // the interior section, with the public server address from the settings.
                        SubmissionWizard wizard = new SubmissionWizard(
                                owner, appSettings, dsServices, dataStoreManager,
                                resources, dialogServices, httpMessengerSupplier.newMessenger(),
                                current, appSettings.getPublicOnlineServerAddress(),
                                ApplicationProperties.BRAND, BookSection.INTERIOR
                        );
                        wizard.showModalDialog();
                    }
                    else if(HttpDataStore.class.equals(current.getClass()))
                    {
                        // For a remote store, one interior ExportProperties record is enough to
                        // block another export, and records for other sections are ignored. For
                        // example, a store whose only export record belongs to another section
                        // still opens the wizard.
                        boolean interiorIsExported = false;
                        
                        for(ExportProperties exportProperties : current.list(ExportProperties.class))
                        {
                            if (exportProperties.getBookSection().equals(BookSection.INTERIOR))
                            {
                                interiorIsExported = true;
                                break;
                            }
                        }
                        
                        if(!interiorIsExported)
                        {
                            SubmissionWizard wizard = new SubmissionWizard(
                                    owner, appSettings, dsServices, dataStoreManager,
                                    resources, dialogServices, httpMessengerSupplier.newMessenger(),
                                    current, appSettings.getPublicOnlineServerAddress(), ApplicationProperties.BRAND, BookSection.INTERIOR
                                    
                            );                            
                            wizard.showModalDialog();
                        }
                        else
                        {
                            // The refusal goes through the same data store message dialog as the
                            // caught errors, using an exception built here rather than one that
                            // was thrown.
                            dialogServices.displayDataStoreExceptionMessage(
                                    "Unable To Export", current, 
                                    new ResourceIsExportedException("The interior has been exported")
                            );
                        }
                    }
                }
                catch(DataStorePermissionException permission)
                {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current, permission);
                }
                catch(DataStoreIsLockedException locked)
                {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current, locked);
                }
                catch(DataStoreInUseException inUse)
                {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current, inUse);
                }
                catch(DataStoreIsExportedException e)
                {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current, e);
                }
                finally
                {
                    // Runs on every path through the try. That includes failures of commit or
                    // checkOut, and exceptions other than the four caught ones, which still
                    // propagate after the check-in.
                    current.checkIn();
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
        {
            // Only opening a document when none was open, or closing the open one, changes
            // enablement. A direct switch between two documents keeps the previous state.
            if (event.getOldValue() == null && event.getNewValue() != null)
            {
                DataStore newStore = (DataStore) event.getNewValue();
                boolean enable = false;
                if (SQLiteDataStore.class.equals(newStore.getClass()))
                {
                    // Guava's single-argument getOnlyElement throws if the local store has no
                    // yearbook properties or more than one, so this path expects exactly one. The
                    // action is enabled only when that record's role is MASTER; any other role, or
                    // none, leaves it disabled.
                    YearbookProperties yp = Iterables.getOnlyElement(newStore.list(YearbookProperties.class));
                    enable = BookRole.MASTER.equals(yp.getBookRole());
                }
                else
                {
                    // Any other store class, such as a remote store, is enabled without a role
                    // check, and actionPerformed then decides from its export records.
                    enable = true;
                }
                setEnabled(enable);
            }
            else if (event.getOldValue() != null && event.getNewValue() == null)
            {
                setEnabled(false);
            }
        }
    }
}
