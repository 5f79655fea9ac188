/*
 * Offers a Swing action that replaces the open yearbook with one chosen from a remote server. When
 * triggered, it asks whether to save only if the save action is enabled and either the undo stack
 * holds operations or the local SQLite store reports unsaved work. Choosing Cancel, or a save that
 * still leaves work unsaved, keeps the current book open. Otherwise the current store is rolled
 * back where supported, closed, removed from the data store manager and stripped of its undo
 * history, and then the remote-open wizard is shown modally.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.wizards.openremote.OpenRemoteDataStoreWizard;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class OpenRemoteBookAction extends AbstractAction implements PropertyChangeListener
{
	private static final long serialVersionUID = 2244882522804076408L;
	public static final String ACTION_TEXT = "Open...";
	public static final String ACTION_DESCRIPTION = "Open A Yearbook Stored On A Remote Server.";
	public static final DorveVoResources.DorveVoIcon ACTION_ICON = DorveVoResources.DorveVoIcon.Open;
	/**
	 * The O key combined with the platform's default shortcut modifier.
	 */
	public static final KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionConstants.DefaultShortcutKeyMask);
	
	private final UndoModel uModel;		
	private final SaveAction saveAction;
	private final DataStoreManager dsManager;
	private final ApplicationModel appModel;
	private final ApplicationSettings appSettings;
	private final DialogServices dServices;
	private final HttpMessengerSupplier httpMessengerSupplier;
	
	/**
	 * Each collaborator is checked in turn, and the first null one throws a NullPointerException
	 * naming it. The enabled state is set once here from the settings.
	 */
	public OpenRemoteBookAction(ImageIcon icon, UndoModel uModel, SaveAction saveAction, DataStoreManager dsManager, 
			ApplicationModel appModel, ApplicationSettings appSettings, DialogServices dServices, 
			HttpMessengerSupplier httpMessengerSupplier)
	{
		super(ACTION_TEXT, icon);
		
		super.putValue(ACCELERATOR_KEY, ACTION_ACCELERATOR_KEY);
		
		if (uModel == null)
			throw new NullPointerException("The uModel argument can not be null.");
		this.uModel = uModel;
		
		if (saveAction == null)
			throw new NullPointerException("The saveAction argument can not be null.");
		this.saveAction = saveAction;
			
		if (dsManager == null)
			throw new NullPointerException("The dsManager argument can not be null.");
		this.dsManager = dsManager;
			
		if (appModel == null)
			throw new NullPointerException("The appModel argument can not be null.");
		this.appModel = appModel;
		
		if (appSettings == null)
			throw new NullPointerException("The appSettings argument can not be null.");
		this.appSettings = appSettings;
		
		if (dServices == null)
			throw new NullPointerException("The dServices argument can not be null.");
		this.dServices = dServices;
		
		if (httpMessengerSupplier == null)
			throw new NullPointerException("The messenger argument can not be null.");
		this.httpMessengerSupplier = httpMessengerSupplier;
		
		super.putValue(SHORT_DESCRIPTION, ACTION_DESCRIPTION);
		
		// True when either flag is on; for example, production features off and online features on
		// still enables the action.
		super.setEnabled(appSettings.productionFeaturesEnabled() || appSettings.onlineFeaturesEnabled());
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{		
		// This code prompts the user to save his or her book before
		// continuing if the book needs saving.
		
		int option = JOptionPane.YES_OPTION;
		// Read before any prompt, so when no save happens this is the store that gets closed
		// below.
		DataStore current = appModel.getCurrentDataStore();
		boolean saveActionEnabled = saveAction.isEnabled();
		boolean undoStackIsNotEmpty = uModel.getUndoStackSize() > 0;
		// All three conditions are taken up front, before the dialog or the save can change any
		// state.
		boolean localStoreWantsToSave = SQLiteDataStore.holdsUnsavedWork(current);
		
		// With the save action disabled, no prompt appears and option stays YES, so the book is
		// closed without saving.
		if (saveActionEnabled)
		{
			if (undoStackIsNotEmpty || localStoreWantsToSave)
			{
				// Yes saves first, No goes on without saving, and Cancel leaves everything as it
				// is.
				option = dServices.displayYesNoCancelDialog("Do you want to save your book before continuing?",
						"Close Book Confirmation");
				
				if (option == JOptionPane.YES_OPTION)
				{
					saveAction.executeAction();
					// Saving may install a new current store, so the one to close is read again.
					current = appModel.getCurrentDataStore();
					// Work still unsaved after the save keeps the book open.
					if (SQLiteDataStore.holdsUnsavedWork(current))
						option = JOptionPane.CANCEL_OPTION;
				}
			}
		}		
				
		// This code closes the current book loading another one if the user
		// doesn't cancel.
		
		if (option != JOptionPane.CANCEL_OPTION)
		{			
			// Null when no book is open, in which case the wizard opens straight away.
			if (current != null)
			{
				// Rolling back before closing discards uncommitted changes, including those the
				// user chose not to save by answering No.
				if (current.supportsRollback())
				{
					current.rollback();
				}
				
				current.close();
				// Dropping the store from the manager and clearing the undo stacks keeps the
				// closed book's history from carrying over to the next one.
				dsManager.removeDataStore(current);
				uModel.clearStacks();
			}
			
			// Get the user to pick a book to load.
						
			OpenRemoteDataStoreWizard wizard = new OpenRemoteDataStoreWizard(null, appSettings,
					httpMessengerSupplier, dsManager, appModel, dServices);
			// Shown with no parent window and handed the same manager, model, settings and
			// messenger supplier, so loading the chosen book happens inside the wizard.
			wizard.showModalDialog();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{	
		
	}

}
