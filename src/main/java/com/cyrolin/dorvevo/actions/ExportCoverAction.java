/*
 * Exports a book's cover through a submission wizard, but only once the book has no unsaved
 * changes. actionPerformed commits the current data store, checks out its first Cover while the
 * wizard runs, and checks the cover back in afterwards. Checkout and export conflicts are shown as
 * error dialogs titled "Unable To Export". A local SQLite store always gets the wizard, while a
 * remote HTTP store gets it only when no ExportProperties record names the cover section.
 * propertyChange enables the action when the newly opened document holds at least one cover.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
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
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import net.dorvevo.submission.SubmissionWizard;

public class ExportCoverAction extends AbstractAction implements PropertyChangeListener {

    private final ApplicationModel appModel;
    private final UndoModel undoModel;
    private final PageEditorModel editorModel;
    private final DialogServices dialogServices;
    private final AttachmentManager dsServices;
    private final Frame owner;
    private final ApplicationSettings appSettings;
    private final DorveVoResources resources;
    private final DataStoreManager dataStoreManager;
    private final HttpMessengerSupplier httpMessengerSupplier;
    private final PageDisplayController pageDisplayController;

    public ExportCoverAction(final String text, final ImageIcon icon, final String description, final Frame owner,
                             final ApplicationModel appModel, final UndoModel undoModel, final PageEditorModel editorModel,
                             final DialogServices dialogServices, final AttachmentManager dsServices,
                             final ApplicationSettings appSettings, final DorveVoResources resources,
                             final DataStoreManager dataStoreManager, final HttpMessengerSupplier httpMessengerSupplier,
                             final PageDisplayController pageDisplayController) {
        super(text, icon);

        putValue(SHORT_DESCRIPTION, description);

        // Required collaborators fail fast with a NullPointerException that names the argument, so
        // a miswired action breaks at construction rather than on its first click.
        if (appModel == null)
            throw new NullPointerException("The ApplicationModel argument cannot be null.");
        this.appModel = appModel;

        if (undoModel == null)
            throw new NullPointerException("The UndoModel argument cannot be null.");
        this.undoModel = undoModel;

        if (dialogServices == null)
            throw new NullPointerException("The DialogServices argument cannot be null.");
        this.dialogServices = dialogServices;

        if (editorModel == null)
            throw new NullPointerException("The PageEditorModel argument cannot be null.");
        this.editorModel = editorModel;

        if (dsServices == null)
            throw new NullPointerException("The AttachmentManager argument cannot be null.");
        this.dsServices = dsServices;

        if (appSettings == null) throw new NullPointerException("The appSettings argument can not be null.");
        this.appSettings = appSettings;

        // These five arguments are stored without a null check, unlike those above;
        // httpMessengerSupplier is called on each SQLite or HTTP export.
        this.owner = owner;
        this.resources = resources;
        this.dataStoreManager = dataStoreManager;
        this.httpMessengerSupplier = httpMessengerSupplier;
        this.pageDisplayController = pageDisplayController;

        // Starts disabled; only propertyChange turns it on, after a document with a cover is
        // opened.
        this.setEnabled(false);

    }



    @Override
    public void actionPerformed(ActionEvent e) {
        // A non-empty undo stack counts as unsaved work: the user is asked to save, and nothing is
        // committed or checked out.
        if(undoModel.getUndoStackSize() > 0){
            dialogServices.displayInformationMessageDialog("Your book has unsaved changes. " +
                    "Please save your book before exporting.", "Unable to Export");
        }else {
            DataStore current = appModel.getCurrentDataStore();
            // Commit runs outside the try, so an exception from it leaves this method without
            // reaching the catch handlers or the finally block.
            current.commit();
            List<Cover> covers = current.list(Cover.class);
            // With no cover nothing happens and no message is shown; only the first listed cover
            // is exported, even if several exist.
            if(covers.size() > 0) {
                Cover cover = covers.get(0);
                try {
                    // Checkout may throw any of the lock, in-use, permission or export exceptions
                    // caught below; the finally block checks the cover back in once the modal
                    // wizard has closed.
                    current.checkOut(cover);
                    // Exact class comparison: a subclass of SQLiteDataStore or HttpDataStore
                    // matches neither branch, so the cover is checked out and back in with no
                    // wizard and no message.
                    if (SQLiteDataStore.class.equals(current.getClass())) {

                        // Each wizard gets a fresh messenger from the supplier, the public server
                        // address and the brand, and is limited to the cover section.
                        SubmissionWizard wizard = new SubmissionWizard(owner, appSettings, dsServices,
                                dataStoreManager, resources, dialogServices,
                                httpMessengerSupplier.newMessenger(), current,
                                appSettings.getPublicOnlineServerAddress(), ApplicationProperties.BRAND, BookSection.COVER);
                        wizard.showModalDialog();
                    } else if (HttpDataStore.class.equals(current.getClass())) {
                        boolean coverIsExported = false;
                        // One record whose section is COVER marks the cover as already exported;
                        // for example, if the second of three records names COVER, the scan stops
                        // there and no wizard opens.
                        for (ExportProperties properties : current.list(ExportProperties.class)) {
                            if (properties.getBookSection().equals(BookSection.COVER)) {
                                coverIsExported = true;
                                break;
                            }
                        }
                        if (!coverIsExported) {
                            SubmissionWizard wizard = new SubmissionWizard(owner, appSettings, dsServices,
                                    dataStoreManager, resources, dialogServices,
                                    httpMessengerSupplier.newMessenger(), current,
                                    appSettings.getPublicOnlineServerAddress(), ApplicationProperties.BRAND, BookSection.COVER);
                            wizard.showModalDialog();
                        } else {

                            // An already exported cover is reported through the same dialog as a
                            // thrown exception, by building a ResourceIsExportedException here.
                            dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                                    new ResourceIsExportedException("The cover has been exported"));
                        }
                    }
                } catch (ResourcePermissionException permissionException) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            permissionException);
                } catch (ResourceIsLockedException lockedException) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            lockedException);
                } catch (ResourceInUseException inUseException) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            inUseException);
                } catch (DataStoreIsLockedException dsLockedException) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            dsLockedException);
                } catch (DataStoreInUseException dsInUseException) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            dsInUseException);
                } catch (DataStoreIsExportedException dsIsExported) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            dsIsExported);
                } catch (ResourceIsExportedException rIsExported) {
                    dialogServices.displayDataStoreExceptionMessage("Unable To Export", current,
                            rIsExported);
                } finally {
                    // Runs after the modal wizard returns and also when checkout threw, so every
                    // attempt that reached checkOut ends with checkIn.
                    current.checkIn(cover);
                }
            }
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent event){
        if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")){

            // Only an open (null to store) or a close (store to null) changes the state; a direct
            // switch between two stores keeps the previous enabled state. The store is read from
            // appModel, not from the event, so the model must already hold it when the event
            // fires.
            if(event.getOldValue() == null && event.getNewValue() != null){
                DataStore current = appModel.getCurrentDataStore();
                this.setEnabled(!current.list(Cover.class).isEmpty());
            }
            else if(event.getOldValue() != null && event.getNewValue() == null){
                this.setEnabled(false);
            }
        }
    }

}
