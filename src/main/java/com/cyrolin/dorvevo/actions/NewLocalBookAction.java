/*
 * Replaces the open book with a newly created local one. On activation it checks for unsaved
 * changes and may offer to save them. Unless the user cancels, it rolls back and closes the
 * current store, unregisters it and clears undo history. It then runs a modal desktop wizard whose
 * resulting data store is registered with the manager and made current. The close must finish
 * before the wizard runs, because the wizard's store replaces the current one in the application
 * model.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.dorvevo.setup.desktop.StartDesktopBookWizard;

public class NewLocalBookAction extends AbstractAction {

	/**
	 * Used as the action's display name, passed to the AbstractAction constructor.
	 */
	public static final String NEW_BOOK_ACTION_NAME = "New";
	private final ApplicationModel appModel;
	private final ApplicationProperties appProperties;
	private final AttachmentManager attManager;
	private final DataStoreManager dsManager;
	private final DialogServices dServices;
	private final SaveAction saveAction;
	private final Frame parent;
	private final UndoModel undoModel;
	private final DorveVoResources resources;
	private final HttpMessengerSupplier messengerSupplier;
	
	/**
	 * The model, properties, manager, dialog services and save action are checked and throw
	 * NullPointerException when null; the frame, attachment manager, undo model, resources and
	 * messenger supplier are stored unchecked.
	 */
	public NewLocalBookAction(ImageIcon icon, Frame parent, ApplicationModel appModel,  ApplicationProperties appProperties,
			DataStoreManager dsManager, DialogServices dServices, SaveAction saveAction, 
			AttachmentManager attManager, UndoModel undoModel, DorveVoResources resources, HttpMessengerSupplier messengerSupplier) {
		super(NEW_BOOK_ACTION_NAME, icon);
		// Binds the N key with the platform's default shortcut modifier as this action's
		// accelerator.
		super.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionConstants.DefaultShortcutKeyMask));

		if (appModel ==  null) {
			throw new NullPointerException("The appModel argument can not be null.");
		} else {
			this.appModel = appModel;
		}
		if (appProperties == null) {
			throw new NullPointerException("The appProperties argument can not be null.");
		} else {
			this.appProperties = appProperties;
		}
		if (dsManager == null) {
			throw new NullPointerException("The dsManager argument can not be null.");
		} else {
			this.dsManager = dsManager;
		}
		if (dServices == null) {
			throw new NullPointerException("The dServices argument can not be null.");
		} else {
			this.dServices = dServices;
		}
		if (saveAction == null) {
			throw new NullPointerException("The saveAction argument can not be null.");
		} else {
			this.saveAction = saveAction;
		}
		this.parent = parent;
		this.attManager = attManager;
		this.undoModel = undoModel;
		this.resources = resources;
		this.messengerSupplier = messengerSupplier;
	}

	public void actionPerformed(ActionEvent e) {
		DataStore current = appModel.getCurrentDataStore();
		// Starts as YES so that with no open book, or nothing to save, the code falls straight
		// through to closing and creating.
		int closeAction = JOptionPane.YES_OPTION;
		if (current != null) {
			boolean saveActionEnabled = saveAction.isEnabled();
			boolean undoStackIsNotEmpty = (undoModel.getUndoStackSize() > 0);
			boolean localStoreWantsToSave = SQLiteDataStore.holdsUnsavedWork(current);
			// Offer to save only when there are unsaved changes
			if (saveActionEnabled && (undoStackIsNotEmpty || localStoreWantsToSave)) {
				closeAction = dServices.displayYesNoCancelDialog("Do you want to save your book before continuing?",
						"Close Book Confirmation");
				if (closeAction == JOptionPane.YES_OPTION) {
					saveAction.executeAction();
					// Read again so the check below and the close that follows work on whichever
					// store the save left current.
					current = appModel.getCurrentDataStore();
					// Work still unsaved after the save keeps the book open.
					if (SQLiteDataStore.holdsUnsavedWork(current))
						closeAction = JOptionPane.CANCEL_OPTION;
				}
			}
		}
		// NO also reaches this branch, so the current book is rolled back and closed without
		// saving; only CANCEL, chosen or forced by a failed save, leaves everything as it was.
		if (closeAction != JOptionPane.CANCEL_OPTION) {
			if (current != null) {
				// Rollback runs before close so uncommitted changes are discarded rather than kept
				// in the closed store.
				if (current.supportsRollback()) {
					current.rollback();
				}
				current.close();
				dsManager.removeDataStore(current);
				undoModel.clearStacks();
				// The model is cleared before the wizard opens, so a cancelled wizard leaves no
				// current book.
				appModel.setCurrentDataStore(null);
			}
			createNewBook();
		}
	}
	
	/**
	 * A fresh messenger is requested for each wizard run and passed to it together with the public
	 * server address and brand.
	 */
	private void createNewBook() {
		StartDesktopBookWizard wizard = new StartDesktopBookWizard(parent, resources, attManager, 
				messengerSupplier.newMessenger(),
				appProperties.getPublicOnlineServerAddress(), ApplicationProperties.BRAND);
		int result = wizard.showModalDialog();
		// 0 means the wizard was completed
		if (result == 0) {
			// Only a completed wizard is asked for its data store, which is then registered and
			// made current in that order.
			DataStore ds = (DataStore) wizard.getWizardProperty(StartDesktopBookWizard.DATA_STORE_PROPERTY);
			dsManager.putDataStore(ds);
			appModel.setCurrentDataStore(ds);
		}
	}
	
}
