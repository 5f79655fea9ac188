/*
 * Exports the current desktop (SQLite) document to a new online book through the import wizard,
 * and optionally switches the editor to that book. propertyChange enables the action only while
 * the current document is an SQLiteDataStore. After the wizard returns, executeAction reads the
 * created online store and an open flag from the wizard's properties. If the flag is set, the old
 * store is closed and unregistered, undo history is cleared, and the new store becomes current.
 * Otherwise the new store is closed at once.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.wizards.onlineimport.DesktopToOnlineImportWizard;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

public class SaveAsOnlineAction extends ExecutableAction implements PropertyChangeListener {
    private static final String ACTION_NAME = "Save As Online Book...";
    private static final String ACTION_DESCRIPTION = "Saves the open document as a new online book";
    private final ApplicationModel appModel;
    private final ApplicationSettings appSettings;
    private final DataStoreManager dsManager;
    private final UndoModel undoModel;
    private final HttpMessengerSupplier httpMessengerSupplier;
    private final DialogServices dialogServices;
    private final PageEditorModel editorModel;

    public SaveAsOnlineAction(ImageIcon icon, ApplicationModel appModel, ApplicationSettings appSettings,
            DataStoreManager dsManager, UndoModel undoModel, HttpMessengerSupplier httpMessengerSupplier,
            DialogServices dialogServices, PageEditorModel editorModel) {
        super(ACTION_NAME, ACTION_DESCRIPTION, icon);
        // Disabled until a current-document event carries an SQLiteDataStore.
        super.setEnabled(false);
        this.appModel = appModel;
        this.appSettings = appSettings;
        this.dsManager = dsManager;
        this.undoModel = undoModel;
        this.httpMessengerSupplier = httpMessengerSupplier;
        this.dialogServices = dialogServices;
        this.editorModel = editorModel;
    }

    @Override
    public void executeAction() {
        DataStore current = appModel.getCurrentDataStore();
        editorModel.setTextMode(TextMode.NORMAL);
        // The cast relies on the enabling rule in propertyChange; the wizard's properties are read
        // as soon as this call returns.
        DesktopToOnlineImportWizard wizard = dialogServices.showDesktopToOnlineImportWizard(appSettings,
                httpMessengerSupplier, (SQLiteDataStore)current);
        DataStore ds = (DataStore)wizard.getWizardProperty("online_data_store");
        // Boolean.TRUE.equals treats a missing or non-Boolean value as false, so the new store is
        // then closed rather than opened.
        boolean open = Boolean.TRUE.equals(wizard.getWizardProperty("open_data_store"));
        if (ds != null && open) {
            // The old store is closed before it is unregistered, and the undo stacks are cleared
            // before the online store is registered and made current.
            current.close();
            dsManager.removeDataStore(current);
            undoModel.clearStacks();
            dsManager.putDataStore(ds);
            appModel.setCurrentDataStore(ds);
        }
        else if (ds != null && !open) {
            ds.close();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            // Enabled state follows every change, including a switch between two documents; only
            // a desktop document can be saved online.
            setEnabled(evt.getNewValue() instanceof SQLiteDataStore);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        executeAction();
    }
}
