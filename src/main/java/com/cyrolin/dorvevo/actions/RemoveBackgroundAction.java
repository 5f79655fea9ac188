package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * <p><code>AbstractAction</code> implementation which listens for changes
 * to the focused page property and for
 * changes to the background image of the current focused page.
 * </p>
 * <p>The existing background image is removed by calling
 * {@link BoxContainer#setBackground} with a <strong>null</strong> argument,
 * and the usage information of the removed picture is updated.</p>
 */
public class RemoveBackgroundAction extends AbstractAction implements PropertyChangeListener 
  {
    private static final long serialVersionUID = -2413150377587559038L;
    
    private PageEditorModel editorModel;
    private BoxContainer focusedPage;
    private UndoModel undoModel;
    private ApplicationModel appModel;
    private AsynchronousTaskServices atServices;
    
    public RemoveBackgroundAction(String name, ImageIcon icon, String description, 
                                  PageEditorModel editorModel, UndoModel undoModel, 
                                  ApplicationModel appModel, AsynchronousTaskServices atServices) 
      {
        super(name, icon);
        this.putValue(SHORT_DESCRIPTION, description);
        this.editorModel = editorModel;
        this.appModel = appModel;
        this.undoModel = undoModel;
        this.atServices = atServices;
        this.setEnabled(false);
      }
    
    @Override
    public void actionPerformed(ActionEvent e)
      {
        /*
         * First, gather all of the information necessary to build a complete
         * undo operation. The page change operation encompases a reference to
         * the undo model, the editor model and the underlying
         * box container that will be changed.
         *
         * The 'isLocked' section just determines if the appropriate page is 
         * read only or not. If it is read only, the background is left unchanged.
         */
        Picture bg = editorModel.getFocusedPage().getBackground();
        // The operation is built before the background is cleared, so it is constructed against
        // the page's state before the change.
        UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
        boolean isLocked = false;
        // A focused page that is neither the left nor the right page is treated as unlocked.
        if (this.editorModel.getFocusedPage().equals(this.editorModel.getLeftPage())) 
          {
            isLocked = this.editorModel.leftPageReadOnly();
          }
        else if (this.editorModel.getFocusedPage().equals(this.editorModel.getRightPage())) 
          {
            isLocked = this.editorModel.rightPageReadOnly();
          }
        
        /*
         * If the page is not locked, determine whether the background resource  
         * for the current page is a single or two-page background, then
         * either remove the single background or both of the background resources.
         */
        if (!isLocked)
          {
            // A two-page background clears both the left and right pages, so both must be
            // non-null. Usage is updated only for the left page's container.
            if (bg.getRole().equals(PictureRole.TwoPageBackground))
              {
                // Remove the background from both pages
                this.editorModel.getLeftPage().setBackground(null);
                this.updatePictureUsage(editorModel.getLeftPage(), bg);
                this.editorModel.getRightPage().setBackground(null);
              }
            else
              {
                // Only remove the background from the single page
                this.editorModel.getFocusedPage().setBackground(null);
                this.updatePictureUsage(editorModel.getFocusedPage(), bg);
              }
            // An undo state is recorded only when a background was actually removed; locked pages
            // add nothing.
            this.undoModel.addUndoState(op);
          }
      }

    @Override
    public void propertyChange(PropertyChangeEvent event) 
      {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.focused_page_property")) 
          {
            /*
             * If the user was focused on a box container (page), make sure we stop
             * listening to it.
             */
             if (this.focusedPage != null) 
              {
                // Detaches from the previous page, so background changes on pages no longer
                // focused cannot change this action's state.
                this.focusedPage.removePropertyChangeListener(this);
              }
            this.focusedPage = (BoxContainer) event.getNewValue();
            
            // If there is a new focused page, listen to it
            if (this.focusedPage != null) 
              {
                this.focusedPage.addPropertyChangeListener(this);
              }
            // When the new focused page is null, the action is disabled.
            this.setEnabled(this.focusedPage != null && this.shouldBeEnabled());
          }
        else if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.page_background_property"))
          {
            // Assumes focusedPage is set; background events come only from the page this action
            // attached to.
            this.setEnabled(this.shouldBeEnabled());
          }
      }
    
    private boolean shouldBeEnabled()
      {
        // Enabled exactly when the focused page has a background to remove.
        if(this.focusedPage.getBackground() == null)
          {
            return false;
          }
        return true;
      }
    
    /*
     * Add a task to the asynchronous task services queue to update the usage
     * count on the supplied picture relative to the supplied box container
     */
    private void updatePictureUsage(BoxContainer container, Picture picture)
      {
        DataStore current = this.appModel.getCurrentDataStore();
        UpdateResourceUsage update = new UpdateResourceUsage(current, picture.getHandle(), container.getHandle(), true);
        // The usage update runs as a queued task rather than on the calling thread.
        atServices.executeQuietly(update);
      }
  }
