/*
 * Opens a local book file in place of the current one. It first applies the same save prompt used
 * when closing a book. The file, chosen by dialog or supplied by the caller, is then checked for
 * format version, and only allowed versions become an SQLite store. The new store is created
 * before the current book is closed, so a file that cannot be opened leaves the old book in place.
 * After closing, the book is locked and checked for missing artwork libraries, then registered and
 * made current.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.VersionConstants;
import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.FileFormatAnalyzer;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class OpenLocalBookAction extends AbstractAction {

	public final static String OPEN_LOCAL_BOOK_ACTION_NAME = "Open...";
	public final static String OPEN_LOCAL_BOOK_DESCRIPTION = "Continue Working On A Book";
	private final DialogServices services;
	private final ApplicationModel appModel;
	private final ApplicationSettings appSettings;
	private final UndoModel undoModel;
	private final DataStoreManager dsManager;
	/**
	 * Unlike the other collaborators this field is not final, though only the constructor assigns
	 * it.
	 */
	private SaveAction saveAction;

	public OpenLocalBookAction(ImageIcon icon, DialogServices services, ApplicationModel appModel,
			ApplicationSettings appSettings, UndoModel undoModel, DataStoreManager dsManager, SaveAction saveAction) {
		super(OPEN_LOCAL_BOOK_ACTION_NAME, icon);
		super.putValue(AbstractAction.SHORT_DESCRIPTION, OPEN_LOCAL_BOOK_DESCRIPTION);
		super.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionConstants.DefaultShortcutKeyMask));
		if (services == null) {
			throw new NullPointerException("The services argument can not be null.");
		} else {
			this.services = services;
		}
		if (appModel == null) {
			throw new NullPointerException("The appModel argument can not be null.");
		} else {
			this.appModel = appModel;
		}
		if (appSettings == null) {
			throw new NullPointerException("The appSettings argument can not be null.");
		} else {
			this.appSettings = appSettings;
		}
		if (undoModel == null) {
			throw new NullPointerException("The UndoModel argument can not be null.");
		} else {
			this.undoModel = undoModel;
		}
		if (dsManager == null) {
			throw new NullPointerException("The dsManager argument can not be null.");
		} else {
			this.dsManager = dsManager;
		}
		if (saveAction == null) {
			throw new NullPointerException("The saveAction argument can not be null.");
		} else {
			this.saveAction = saveAction;
		}
	}

	/**
	 * Passing null makes openLocalDataStore ask the user for a file.
	 */
	public void actionPerformed(ActionEvent e) {
		openLocalDataStore(null);
	}
	
	/**
	 * A non-null file skips the file dialog; a null result from the dialog ends the method with
	 * the current book still closed only if the user did not cancel the save prompt, as closing
	 * happens only after a file is chosen and opened.
	 */
	public void openLocalDataStore(File fileToOpen) {
		DataStore current = appModel.getCurrentDataStore();
		int closeAction = JOptionPane.YES_OPTION;
		if (current != null) {
			boolean saveActionEnabled = saveAction.isEnabled();
			boolean undoStackIsNotEmpty = (undoModel.getUndoStackSize() > 0);
			boolean localStoreWantsToSave = SQLiteDataStore.holdsUnsavedWork(current);
			// Offer to save only when there are unsaved changes
			if (saveActionEnabled && (undoStackIsNotEmpty || localStoreWantsToSave)) {
				closeAction = services.displayYesNoCancelDialog("Do you want to save your book before continuing?",
						"Close Book Confirmation");
				if (closeAction == JOptionPane.YES_OPTION) {
					saveAction.executeAction();
					current = appModel.getCurrentDataStore();
					// Work still unsaved after the save keeps the book open.
					if (SQLiteDataStore.holdsUnsavedWork(current))
						closeAction = JOptionPane.CANCEL_OPTION;
				}
			}
		}
		if (closeAction != JOptionPane.CANCEL_OPTION) {
			if (fileToOpen == null) {
				// With production features enabled the dialog filter also accepts the second file
				// type.
				fileToOpen = services.displayFileOpenDialog(null, appSettings.productionFeaturesEnabled() ? 
						DialogServices.EZB_EZX_FILE_FILTER : DialogServices.EZB_FILE_FILTER);
			}
			if (fileToOpen != null) {
				SQLiteDataStore toOpen = null;
				FileFormatAnalyzer analyzer = new FileFormatAnalyzer();
				// Version 0 is treated below as a file not made by this application.
				int detectedVersion = analyzer.findFileVersion(fileToOpen);
				Logger.getLogger(OpenLocalBookAction.class.getName()).info(String.format("\"%s\" appears to be using the %s %s file format",
						fileToOpen.getName(), ApplicationProperties.APPLICATION_NAME, detectedVersion));
				// Version 13 always opens; versions from 11 on open only with production features enabled
				if (detectedVersion == VersionConstants.DORVEVO_THIRTEEN ||
						((appSettings.productionFeaturesEnabled()) && (detectedVersion >= VersionConstants.DORVEVO_ELEVEN))) {
					try {
						// Constructed before the current store is closed, so a
						// FileNotFoundException here leaves the open book untouched.
						toOpen = new SQLiteDataStore(fileToOpen, appSettings.getSessionId());
						DataStore toClose = appModel.getCurrentDataStore();
						if (toClose != null) {
							if (toClose.supportsRollback()) {
								toClose.rollback();
							}
							toClose.close();
							dsManager.removeDataStore(toClose);
							undoModel.clearStacks();
							appModel.setCurrentDataStore(null);
						}
						// Exported files are rejected unless production features are on; the
						// previous book has already been closed by then.
						if (!isLocalExport(toOpen) || appSettings.productionFeaturesEnabled()) { 
							try {
								// A lock held elsewhere shows the locked-book dialog, but the open
								// still continues.
								toOpen.lock();
							} catch (DataStoreInUseException dataStoreInUse) {
								services.displayLockedBookDialog(toOpen, appSettings.getSessionId());
							}
							// Run before putDataStore, so this book is not yet among the manager's
							// stores and its own handle is checked separately.
							List<DataStoreHandle> missingLibraries = getMissingLibraries(toOpen);
							if (missingLibraries.size() > 0) {
								StringBuffer sb = new StringBuffer("The selected book uses artwork libraries that are not\ninstalled on this computer.  Please install the following\nlibraries:\n\n");
								for (DataStoreHandle missing : missingLibraries) {
									sb.append(missing.getName());
									sb.append("\n");
								}
								services.displayInformationMessageDialog(sb.toString(), 
										"Some Artwork Could Not Be Loaded");
							}
							// Registered with the manager first, then made current.
							dsManager.putDataStore(toOpen);
							appModel.setCurrentDataStore(toOpen);
						} else {
							services.displayErrorMessage(String.format("Exported files can not be opened by this version of %s.",
									ApplicationProperties.APPLICATION_NAME),
									"Unable To Open Book");
						}
					} catch (FileNotFoundException fileNotFound) {
						services.displayErrorMessage("The selected file could not be opened as an " +
								ApplicationProperties.APPLICATION_NAME + " file", "Unable To Open Book");
					}
				} else if (detectedVersion == 0) {
						services.displayErrorMessage(String.format("The selected file does not appear to have been created with %s.",
								ApplicationProperties.APPLICATION_NAME),
								"Unable To Open File");
				} else {
					services.displayErrorMessage(String.format("The selected file was created with %s %s.\nIt can not be opened with the current version.",
							ApplicationProperties.APPLICATION_NAME,
							detectedVersion),
							"Unable To Open File");
				}
			}
		}
	}
	
	/**
	 * Exported state comes from the store itself.
	 */
	private boolean isLocalExport(SQLiteDataStore ds) {
		return ds.isExported();
	}
	
	/**
	 * For each resource usage, its tracked handle counts as found if any registered store has that
	 * handle or it is this book's own handle; otherwise it is added once. Two usages of the same
	 * absent library therefore produce one entry, and the flag is reset after each usage.
	 */
	private List<DataStoreHandle> getMissingLibraries(SQLiteDataStore ds) {
		List<DataStoreHandle> missingLibraries = new LinkedList<DataStoreHandle>();
		Collection<DataStore> dataStores = dsManager.listDataStores();
		boolean foundHandle = false;
		for (ResourceUsage usage : ds.list(ResourceUsage.class)) {
			for (DataStore dataStore : dataStores) {
				if (dataStore.getHandle().equals(usage.getTracked().getDSHandle())) {
					foundHandle = true;
					break;
				}
			}
			if (!foundHandle && usage.getTracked().getDSHandle().equals(ds.getHandle())) {
				foundHandle = true;
			}
			if (!foundHandle && !missingLibraries.contains(usage.getTracked().getDSHandle())) {
				missingLibraries.add(usage.getTracked().getDSHandle());
			}
			foundHandle = false;
		}
		return missingLibraries;
	}

}
