package com.cyrolin.dorvevo.actions;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.task.SaveCallable;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SaveAction extends ExecutableAction implements PropertyChangeListener 
  {
    /** The name of this action. */
    public static final String SAVE_ACTION_NAME = "Save";
    
    /** A description of this action. */
    public static final String SAVE_ACTION_DESCRIPTION = "Save";
    
    private final ApplicationModel appModel;
    private final AttachmentManager attManager;
    private final PageEditorModel editorModel;
    private final UndoModel undoModel;
    private final SaveAsAction saveAsAction;
    private final AsynchronousTaskServices taskServices;
    private final DialogServices dialogServices;
    private final BoxContainerManager boxContainerManager;
    
    public SaveAction(ImageIcon icon,
                      ApplicationModel appModel,
                      AttachmentManager attManager, 
                      PageEditorModel editorModel,
                      UndoModel undoModel,
                      SaveAsAction saveAsAction,
                      AsynchronousTaskServices taskServices,
                      BoxContainerManager boxContainerManager,
                      DialogServices dialogServices)
      {
        /* 
         * This action should be disabled by default - If there is no file
         * currently open, or if the current file is read only, this action
         * should be disabled.
         */
        super(SAVE_ACTION_NAME, SAVE_ACTION_DESCRIPTION, icon);
        // Disabled until a current document event enables it, so saving with nothing open is not
        // offered.
        super.setEnabled(false);
        super.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionConstants.DefaultShortcutKeyMask));
        
        /* Keep an instance of the application model */
        if (appModel == null)
          throw new NullPointerException("The appModel argument can not be null.");
        this.appModel = appModel;
        
        /* Keep a references to the various services required for this to work */
        if (attManager == null)
          throw new NullPointerException("The attManager argument can not be null.");
        this.attManager = attManager;
        
        if (editorModel == null)
          throw new NullPointerException("The editorModel argument can not be null.");
        this.editorModel = editorModel;
        // Registers for every editor model property; propertyChange filters the ones it handles.
        this.editorModel.addPropertyChangeListener(this);

        if (undoModel == null) 
          throw new NullPointerException("The undoModel argument cannot be null.");
        this.undoModel = undoModel;
        
        if (saveAsAction == null)
          throw new NullPointerException("The saveAsAction argument can not be null.");
        this.saveAsAction = saveAsAction;
        
        if (taskServices == null)
          throw new NullPointerException("The taskServices argument can not be null.");
        this.taskServices = taskServices;
        
        // The same null rule as the checks above, expressed through checkNotNull with the same
        // message style.
        this.boxContainerManager = Preconditions.checkNotNull(boxContainerManager, "The boxContainerManager argument can not be null.");
        this.dialogServices = dialogServices;
      }

    @Override
    public void executeAction() 
      {
        final DataStore ds = appModel.getCurrentDataStore();
        // Switches to normal text mode before any save path runs, including save-as and the
        // no-store case.
        this.editorModel.setTextMode(TextMode.NORMAL);
        // The instanceof test already excludes null; the explicit check only mirrors the branch
        // below.
        if (ds != null && ds instanceof SQLiteDataStore) 
          {
            /*
             * If the current book is temporary, invoke the SaveAsAction so
             * the user can pick a new file name and location.
             */
            if(((SQLiteDataStore)ds).isTemporary())
              {
                // A temporary book has no file of its own, so saving it goes through save-as to
                // choose a location.
                saveAsAction.executeAction();
                /* The history is kept when the book is still the same temporary one */
                final DataStore current = appModel.getCurrentDataStore();
                if (current != ds || !((SQLiteDataStore)ds).isTemporary())
                  {
                    this.undoModel.clearStacks();
                  }
              }
            else
              {
                /* Otherwise, commit the data store in place. */
                executeSimpleCommit(ds);
              }
          }
        else if (ds != null)
          {
            /* Other data store implementations are committed directly */
            executeSimpleCommit(ds);
          }
      }
    
    /*
     * The event is ignored and the execute method is called.
     */
    public void actionPerformed(ActionEvent e) 
      {
        // The event's source and modifiers play no part in saving.
        executeAction();
      }

    /*
     * This action needs to be updated each time one of the following changes occur:
     *  - The current document of the application changes
     *  - One of the two page editor panels changes its "read only" mode
     */
    public void propertyChange(PropertyChangeEvent event) 
      {
        final String property = event.getPropertyName();
        if ("com.cyrolin.dorvevo.model.current_document_property".equals(property)) 
          {
            final Object oldValue = event.getOldValue();
            final Object newValue = event.getNewValue();
            if (newValue != null) 
              {
                // This is an exact class test, so other store types and subclasses leave the
                // enabled state unchanged. A store holding any ExportProperties resource disables
                // saving.
                if(SQLiteDataStore.class.equals(newValue.getClass()))
                  {
                    this.setEnabled(((DataStore)newValue).list(ExportProperties.class).size() == 0);
                  }
              }
            else if (oldValue != null && newValue == null) 
              {
                /* Changed the current document to nothing leaves no document to save */
                this.setEnabled(false);
              }
          }
        else if ("com.cyrolin.dorvevo.model.read_only_left_property".equals(property)) 
          {
            // The most recent read-only event decides the state, so toggling one side can
            // re-enable saving while the other side stays locked.
            this.setEnabled(!this.editorModel.leftPageReadOnly());
          }
        else if ("com.cyrolin.dorvevo.model.read_only_right_property".equals(property))
          {
            this.setEnabled(!this.editorModel.rightPageReadOnly());
          }
      }
    
    /*
     * Saves the data store in a task that blocks user input, reporting any
     * failure to the user.
     */
    private void executeSimpleCommit(DataStore ds)
      {
        final MonitoredCallable<Boolean> callable = new SaveCallable(ds, this.boxContainerManager);
        try 
          {
            // This blocks user input while the save runs; any failure inside the callable arrives
            // wrapped in an ExecutionException.
            taskServices.executeAndBlockUserInput(callable);
            /* Once saved, clean out the undo and redo stacks */
            this.undoModel.clearStacks();
          }
        catch (final ExecutionException execution) 
          {
            final Throwable cause = execution.getCause();
            Logger.getLogger(SaveAction.class.getName()).log(Level.WARNING, "Unable to save", cause);
            // Exceptions get a message naming the data store. Errors and other throwables get a
            // generic message.
            if(cause instanceof Exception)
              {
                dialogServices.displayDataStoreExceptionMessage("Unable To Save", ds, (Exception)cause);
              }
            else
              {
                dialogServices.displayErrorMessage("There was an unexpected error while saving the book.", "Unable To Save");
              }
          }
      }
    
  }
