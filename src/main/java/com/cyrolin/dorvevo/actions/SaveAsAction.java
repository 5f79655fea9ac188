/*
 * Saves the open document under a new .ezb file, choosing the path by the exact class of the
 * current data store. The action starts disabled, and propertyChange turns it on when a document
 * opens and off when it closes. Both save paths ask for a destination and confirm overwriting an
 * existing file. They then run a monitored task through atServices while user input is blocked. On
 * success the source store is unregistered and cleared as current, and the resulting store is
 * registered and made current. A failed task is logged and reported in an error dialog.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.task.LocalSaveAsCallable;
import com.cyrolin.dorvevo.task.OnlineToDesktopExportCallable;
import com.cyrolin.dorvevo.task.SaveCallable;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.util.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.commons.io.FilenameUtils;

public class SaveAsAction extends ExecutableAction implements PropertyChangeListener {
    public static final String SAVE_AS_ACTION_TEXT = "Save As";
    public static final String SAVE_AS_ACTION_DESCRIPTION = "Save The Open Document In A New Location";
    public static final DorveVoResources.DorveVoIcon SAVE_AS_ACTION_ICON = DorveVoResources.DorveVoIcon.SaveAs;
    /**
     * Shift plus the application's default shortcut modifier, combined with S.
     */
    public static final KeyStroke SAVE_AS_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(
            KeyEvent.VK_S, KeyEvent.SHIFT_MASK | ActionConstants.DefaultShortcutKeyMask);
    private final ApplicationModel appModel;
    private final ApplicationSettings appSettings;
    private final AsynchronousTaskServices atServices;
    private final DialogServices dServices;
    private final DataStoreManager dsManager;
    private final PageEditorModel editorModel;
    private final Logger logger = Logger.getLogger(SaveAsAction.class.getName());
    private final BoxContainerManager boxContainerManager;
    private final PageThumbnailPanel thumbPanel;

    public SaveAsAction(DorveVoResources resources, ApplicationModel appModel, ApplicationSettings appSettings,
            AsynchronousTaskServices atServices, DialogServices dServices, DataStoreManager dsManager,
            PageEditorModel editorModel, BoxContainerManager boxContainerManager, PageThumbnailPanel thumbPanel) {
        super(SAVE_AS_ACTION_TEXT, SAVE_AS_ACTION_DESCRIPTION, resources.getIcon(SAVE_AS_ACTION_ICON,
                ActionConstants.DEFAULT_ICON_SIZE));
        super.putValue(ACCELERATOR_KEY, SAVE_AS_ACTION_KEYSTROKE);
        this.appModel = appModel;
        this.appSettings = appSettings;
        this.atServices = atServices;
        this.dServices = dServices;
        this.dsManager = dsManager;
        this.editorModel = editorModel;
        this.thumbPanel = thumbPanel;
        // Only this dependency is null-checked here; a null argument throws NullPointerException
        // at construction with the given message.
        this.boxContainerManager = Preconditions.checkNotNull(boxContainerManager, "The boxContainerManager argument can not be null");
        // Stays disabled until propertyChange sees a document appear.
        setEnabled(false);
    }

    @Override public void actionPerformed(ActionEvent e) {
        executeAction();
    }

    @Override public void propertyChange(PropertyChangeEvent event) {
        // Only the transitions null to document and document to null change the enabled state;
        // switching between two open documents leaves it as it was.
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            if (event.getOldValue() == null && event.getNewValue() != null) {
                setEnabled(true);
            }
            else if (event.getOldValue() != null && event.getNewValue() == null) {
                setEnabled(false);
            }
        }
    }

    /**
     * Depending upon the Document Type the current document is saved in the correct format
     * in the newly specified location.
     */
    @Override public void executeAction() {
        DataStore current = appModel.getCurrentDataStore();
        // The editor is put into NORMAL text mode before any branch runs, even when the file
        // dialog is later cancelled or neither branch matches.
        editorModel.setTextMode(TextMode.NORMAL);
        // The class is compared exactly rather than with instanceof, so a subclass of either store
        // matches no branch and the action does nothing. An HTTP store is also ignored unless
        // production features are enabled.
        Class<?> currentClass = current.getClass();
        if (SQLiteDataStore.class.equals(currentClass)) {
            desktopToDesktopSaveAs((SQLiteDataStore)current);
        }
        else if (HttpDataStore.class.equals(currentClass) && appSettings.productionFeaturesEnabled()) {
            onlineToDesktopSaveAs((HttpDataStore)current);
        }
    }

    private void desktopToDesktopSaveAs(SQLiteDataStore source) {
        File destination = selectDestinationFile();
        if (destination != null) {
            // Picking the document's own file turns Save As into an in-place save. There is no
            // overwrite prompt and no space check, and the same store stays loaded and current.
            if (source.getFile().equals(destination)) {
                MonitoredCallable<Boolean> callable = new SaveCallable(source, boxContainerManager);
                try {
                    //block UI while saving the book
                    atServices.executeAndBlockUserInput(callable);
                }
                catch(ExecutionException execution) {
                    logger.log(Level.WARNING, "Unable to save book.", execution);
                    dServices.displayErrorMessage("Your book could not be saved.", "Unable to Save Book");
                }
            }
            else if (fileDoesNotExistOrCanOverwrite(destination)) {
                // The space check runs only after the user has agreed to overwrite, so a refusal
                // never triggers it.
                if (destinationHasEnoughFreeSpace(source.getFile(), destination)) {
                    MonitoredCallable<DataStore> callable = new LocalSaveAsCallable(source, destination);
                    // Displayed pages are written into the source before the copy is made, and
                    // pending thumbnail updates are cancelled before the source store is swapped
                    // out.
                    boxContainerManager.saveDisplayedPages();
                    thumbPanel.cancelUpdates();
                    try {
                        //block UI while saving the book
                        DataStore destinationDataStore = atServices.executeAndBlockUserInput(callable);
                        // A null result leaves the source registered and current; only a returned
                        // store triggers the swap.
                        if (destinationDataStore != null) {
                            // Order matters: the source is removed and the current store cleared
                            // before the destination is added and made current.
                            unloadSource(source);
                            loadDestination(destinationDataStore);
                        }
                    }
                    catch(ExecutionException execution) {
                        logger.log(Level.WARNING, "Unable to save book at the selected location.", execution);
                        dServices.displayErrorMessage("Your book could not be saved at the selected location.",
                                "Unable to Save Book");
                    }
                }
                else {
                    dServices.displayErrorMessage("There is not enough space available to save "
                            + "your book at the selected location.", "Unable to Save Book");
                }
            }
        }
    }

    private void onlineToDesktopSaveAs(HttpDataStore source) {
        File destination = selectDestinationFile();
        // Unlike the desktop path, there is no same-file shortcut and no free-space check before
        // the export runs.
        if (destination != null && fileDoesNotExistOrCanOverwrite(destination)) {
            MonitoredCallable<DataStore> callable = new OnlineToDesktopExportCallable(source, destination, appSettings);
            try {
                //block UI while saving the book
                DataStore ds = atServices.executeAndBlockUserInput(callable);
                if (ds != null) {
                    unloadSource(source);
                    loadDestination(ds);
                }
            }
            catch(ExecutionException execution) {
                logger.log(Level.WARNING, "Unable to export book to the selected location.", execution);
                dServices.displayErrorMessage("Your book could not be saved at the selected location.",
                        "Unable to Save Book");
            }
        }
    }

    private File selectDestinationFile() {
        // No parent component is passed, and the dialog uses the EZB filter; a null result means
        // the user cancelled.
        File destination = dServices.displayFileSaveDialog(null, DialogServices.EZB_FILE_FILTER);
        if (destination != null) {
            String name = destination.getName();
            String extension = FilenameUtils.getExtension(name);
            // The comparison ignores case, so "Book.EZB" is kept as it is. "book" becomes
            // "book.ezb", and "book.txt" becomes "book.txt.ezb" because the old extension is not
            // replaced.
            if (!(extension.equalsIgnoreCase("ezb"))) {
                destination = new File(destination.getParentFile(), name + ".ezb");
            }
        }
        return destination;
    }

    private boolean fileDoesNotExistOrCanOverwrite(File destination) {
        boolean ok = false;
        if (destination.exists()) {
            int result = dServices.displayYesNoCancelDialog(
                "The selected file already exists.  Do you want to replace it?", "Confirm File Replace");
            // Only YES allows the write; No, Cancel or closing the dialog returns false and the
            // caller aborts.
            ok = result == JOptionPane.YES_OPTION;
        }
        else {
            ok = true;
        }
        return ok;
    }

    private boolean destinationHasEnoughFreeSpace(File source, File destination) {
        // Defaults to true, so if the space check throws IOException the save still goes ahead
        // after the warning is logged.
        boolean hasFreeSpace = true;
        try {
            // The required size is the source's byte length divided by 1000 with integer division.
            // For example, 2,500,500 bytes gives 2500.
            hasFreeSpace = FileUtil.testFileSystemSpace(destination, source.length() / 1000L);
        }
        catch(IOException io) {
            logger.log(Level.WARNING, "Unable to determine free space at destination.", io);
        }
        return hasFreeSpace;
    }

    private void unloadSource(DataStore source) {
        // Unregisters the store from the manager and clears the current document, which leaves no
        // current store until loadDestination runs.
        dsManager.removeDataStore(source);
        appModel.setCurrentDataStore(null);
    }

    private void loadDestination(DataStore destination) {
        dsManager.putDataStore(destination);
        appModel.setCurrentDataStore(destination);
    }
}
