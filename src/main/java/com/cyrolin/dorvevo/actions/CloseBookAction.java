/*
 * Closes the open book, first offering to save it when there is work to save. executeAction reads
 * the current data store and may run the save action synchronously. Unless the user cancels, or
 * work is still unsaved after the save, it runs a CloseBookTask through the task services and then
 * clears the undo stacks. The task takes the store out of the application model, rolls it back if
 * supported, closes it and removes it from the manager. propertyChange enables the action when a
 * document is opened and disables it when the document is closed.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class CloseBookAction extends ExecutableAction implements PropertyChangeListener
{
	public static final String CLOSE_ACTION_NAME = "Close";
	public static final String CLOSE_ACTION_DESCRIPTION = "Close The Open Book";
	private final DialogServices dServices;
	private final ApplicationModel appModel;
	private final DataStoreManager dsManager;
	private final SaveAction saveAction;
	private final UndoModel undoModel;
	private AsynchronousTaskServices taskServices;

	public CloseBookAction(
		final ImageIcon icon,
		final DialogServices dServices,
		final ApplicationModel appModel,
		final UndoModel undoModel,
		final DataStoreManager dsManager,
		final SaveAction saveAction,
		final AsynchronousTaskServices taskServices)
	{
		super(CLOSE_ACTION_NAME, CLOSE_ACTION_DESCRIPTION, icon);
		// Starts disabled; only propertyChange turns it on once a document becomes current. The
		// accelerator is W combined with the shared default shortcut mask.
		super.setEnabled(false);
		super.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionConstants.DefaultShortcutKeyMask));
		if(dServices == null)
			throw new NullPointerException("The dServices argument can not be null.");
		this.dServices = dServices;
		if(appModel == null)
			throw new NullPointerException("The appModel argument can not be null.");
		this.appModel = appModel;
		if(undoModel == null)
			throw new NullPointerException("The UndoModel argument can not be null.");
		this.undoModel = undoModel;
		if(dsManager == null)
			throw new NullPointerException("The dsManager argument can not be null.");
		this.dsManager = dsManager;
		if(saveAction == null)
			throw new NullPointerException("The saveAction argument can not be null.");
		this.saveAction = saveAction;
		this.taskServices = taskServices;
	}

	@Override
	public void executeAction()
	{
		DataStore current = appModel.getCurrentDataStore();
		if(current != null)
		{
			// Defaults to YES, so when no prompt is needed the close goes ahead without asking.
			int closeAction = JOptionPane.YES_OPTION;
			boolean saveActionEnabled = saveAction.isEnabled();
			boolean undoStackIsNotEmpty = undoModel.getUndoStackSize() > 0;
			boolean localStoreWantsToSave = SQLiteDataStore.holdsUnsavedWork(current);
			// The prompt appears only when saving is possible and there is something to save:
			// either undo history or unsaved work in a local SQLite store.
			if(saveActionEnabled && (undoStackIsNotEmpty || localStoreWantsToSave))
			{
				closeAction = dServices.
					displayYesNoCancelDialog("Do you want to save your book before closing?", "Close Book Confirmation");
				if(closeAction == JOptionPane.YES_OPTION)
				{
					saveAction.executeAction();
					// The store is read again so that the unsaved-work check and the close act on
					// whatever store is current after the save.
					current = appModel.getCurrentDataStore();
					// Work still unsaved after the save keeps the book open.
					if(SQLiteDataStore.holdsUnsavedWork(current))
						closeAction = JOptionPane.CANCEL_OPTION;
				}
			}
			// Both YES and NO reach this point, so answering NO closes the book without saving.
			if(closeAction != JOptionPane.CANCEL_OPTION)
			{
				MonitoredCallable<Boolean> callable = new CloseBookTask(current);
				try
				{
					taskServices.executeAndBlockUserInput(callable);
				}
				catch(ExecutionException execution)
				{
					execution.printStackTrace();
				}
				// The undo stacks are cleared even when the task threw an ExecutionException,
				// because that exception is only printed.
				undoModel.clearStacks();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		executeAction();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			// Only the null-to-document and document-to-null transitions change the state.
			// Switching straight from one document to another leaves the enabled flag as it is.
			if(event.getOldValue() == null && event.getNewValue() != null)
			{
				this.setEnabled(true);
			}
			else if(event.getOldValue() != null && event.getNewValue() == null)
			{
				this.setEnabled(false);
			}
		}
	}

	/**
	 * Runs the close as a monitored task. It first clears the current store in the application
	 * model, then rolls back and closes the captured store. Any exception from those steps is
	 * logged at WARNING. The store is removed from the manager in every case, and the task always
	 * returns true.
	 */
	private class CloseBookTask extends MonitoredCallable<Boolean>
	{
		private DataStore current;

		private CloseBookTask(DataStore current)
		{
			super("Closing Your Book");
			this.current = current;
		}

		@Override
		public Boolean call() throws Exception
		{
			this.fireTaskUpdated("Closing Book...", null, 0, 0, 0);
			CloseBookAction.this.appModel.setCurrentDataStore(null);
			try
			{
				if(current.supportsRollback())
				{
					current.rollback();
				}
				current.close();
			}
			catch(Exception exception)
			{
				Logger.getLogger(CloseBookAction.class.getName()).log(Level.WARNING, "Handle this exception.", exception);
			}
			dsManager.removeDataStore(current);
			return true;
		}
	}
}
