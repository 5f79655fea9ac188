/*
 * Ends the application, first offering to save the open book when it may hold unsaved work.
 * executeAction decides whether to prompt from three things: the save action's enabled state, the
 * undo stack size and the local store's unsaved-work flag. On a yes answer it runs the shared
 * SaveAction, and it abandons the exit if work is still unsaved afterwards. Otherwise it closes
 * the store in a CloseBookTask run through the task services while user input is blocked, then
 * disposes the frame and calls System.exit.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ExitAction extends ExecutableAction
{
    public static final String EXIT_ACTION_NAME = "Exit";
    public static final String EXIT_ACTION_DESCRIPTION = "Leave " + ApplicationProperties.APPLICATION_NAME;
    private final Frame frame;
    private final DialogServices dServices;
    private final ApplicationModel appModel;
    private final SaveAction saveAction;
    private final AsynchronousTaskServices taskServices;
    private final UndoModel undoModel;
    
    public ExitAction(ImageIcon icon, Frame frame, DialogServices dServices, UndoModel undoModel, ApplicationModel appModel, SaveAction saveAction, AsynchronousTaskServices taskServices) 
    {
        super(EXIT_ACTION_NAME, EXIT_ACTION_DESCRIPTION, icon);
        
        // The frame, dialog services, undo model, application model and save action are required,
        // and a null one fails construction with NullPointerException.
        if(frame == null)
        {
            throw new NullPointerException("The frame argument can not be null.");
        }
        this.frame = frame;
        
        if(dServices == null)
        {
            throw new NullPointerException("The dServices argument can not be null.");
        }
        this.dServices = dServices;
        
        if(undoModel == null)
        {
            throw new NullPointerException("The undoModel argument can not be null.");
        }
        this.undoModel = undoModel;
        
        if(appModel == null)
        {
            throw new NullPointerException("The appModel argument can not be null.");
        }
        this.appModel = appModel;
        
        if(saveAction == null)
        {
            throw new NullPointerException("The saveAction argument can not be null.");
        }
        this.saveAction = saveAction;
        this.taskServices = taskServices;
    }
    
    @Override
    public void executeAction()
    {
        DataStore current = appModel.getCurrentDataStore();
        if(current != null)
        {
            // The starting value 0 equals JOptionPane.YES_OPTION. When no prompt is shown, the
            // code therefore falls through to closing the book without saving.
            int closeAction = 0;
            boolean saveActionEnabled = this.saveAction.isEnabled();
            boolean undoStackIsNotEmpty = this.undoModel.getUndoStackSize() > 0;
            boolean localStoreWantsToSave = SQLiteDataStore.holdsUnsavedWork(current);

            // The user is asked only if the save action is enabled and either undo history exists
            // or the store reports unsaved work. With the save action disabled, the book closes
            // without a prompt.
            if(saveActionEnabled && (undoStackIsNotEmpty || localStoreWantsToSave))
            {
                closeAction = this.dServices.displayYesNoCancelDialog(
                        "Do you want to save your book before exiting?", "Exit Confirmation");
                if(closeAction == JOptionPane.YES_OPTION)
                {
                    saveAction.executeAction();
                    // The store is read again so that the unsaved-work check and the close below
                    // use whichever store is current after the save.
                    current = appModel.getCurrentDataStore();
                    // Work still unsaved after the save keeps the application running.
                    if(SQLiteDataStore.holdsUnsavedWork(current))
                        closeAction = JOptionPane.CANCEL_OPTION;
                }
            }

            // NO_OPTION also reaches this branch, so declining to save exits without saving. Only
            // CANCEL_OPTION, from the dialog or from the post-save check, keeps the application
            // open.
            if(closeAction != JOptionPane.CANCEL_OPTION)
            {
                MonitoredCallable<Boolean> callable = new CloseBookTask(current);
                try
                {
                    // Runs the close while user input is blocked. A failed task is only printed,
                    // and the frame is still disposed and the process still exits.
                    taskServices.executeAndBlockUserInput(callable);
                }
                catch ( ExecutionException execution )
                {
                    execution.printStackTrace();
                }
                frame.dispose();
                System.exit(0);
            }
        }
        else
        {
            // With no book open there is nothing to save or close, so the application exits at
            // once.
            frame.dispose();
            System.exit(0);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        executeAction();
    }
    
    /**
     * Rolls back uncommitted changes when the store supports rollback, then closes it. Exceptions
     * from rollback or close are logged and the task still returns true.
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
        public Boolean call() throws Exception {
            fireTaskUpdated("Closing Book...", null, 0, 0, 0);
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
                Logger.getLogger( CloseBookAction.class.getName() ).log(
                        Level.WARNING, "Handle this exception.", exception);
            }
            return true;
        }
    }
}
