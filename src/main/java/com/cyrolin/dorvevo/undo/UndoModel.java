package com.cyrolin.dorvevo.undo;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Stack;

/*
 * UndoModel
 * 
 * Undo/Redo Model
 * 
 * Fires the following PropertyChangeEvents:
 *       
 *       <ul>
 *         <li>com.cyrolin.dorvevo.model.undo_stack_size_property</li>
 *         <li>com.cyrolin.dorvevo.model.redo_stack_size_property</li>
 *       </ul>
 */

public class UndoModel {

  private Stack<UndoGroup> undoStack;
  private Stack<UndoGroup> redoStack;

  private PropertyChangeSupport pcs;

  private PageEditorModel editor;
  private ApplicationModel appModel;
  private PageDisplayController display;

  /**
   * All three arguments are required; a null one throws NullPointerException.
   */
  public UndoModel(ApplicationModel appModel, PageEditorModel editor,
      PageDisplayController display) {

    if (appModel == null)
      throw new NullPointerException("The ApplicationModel argument cannot "
          + "be null");
    this.appModel = appModel;

    if (editor == null)
      throw new NullPointerException("The PageEditorModel argument "
          + "cannot be null.");
    this.editor = editor;
    if (display == null)
      throw new NullPointerException("The PageDisplayController argument "
          + "cannot be null.");
    this.display = display;

    undoStack = new Stack<UndoGroup>();
    redoStack = new Stack<UndoGroup>();
    pcs = new PropertyChangeSupport(this);
  }

  // ******************************************************************//
  // Undo/Redo Methods //
  // ******************************************************************//

  /**
   * getUndoStackSize
   * 
   * get the size of the undo stack.
   * 
   * @return int - the size of the undo stack.
   */
  public int getUndoStackSize() {
    // Java monitors are reentrant, so callers already holding this lock can read the size here.
    synchronized (undoStack) {
      return undoStack.size();
    }
  }

  /**
   * getRedoStackSize
   * 
   * get the size of the redo stack.
   * 
   * @return int - the size of the redo stack.
   */
  public int getRedoStackSize() {
    synchronized (redoStack) {
      return redoStack.size();
    }
  }

  /**
   * addUndoState
   * 
   * add an UndoOperation to the UndoModel, so that it can be performed upon
   * undo/redo
   * 
   * @param op
   *        UndoOperation - the UndoOperation to be added to the UndoModel.
   */
  public void addUndoState(UndoOperation op) {
    // A null operation is ignored; otherwise it becomes a one-operation group.
    if (op != null) {
      UndoGroup undoGroup = new UndoGroup();
      undoGroup.addOperation(op);
      addUndoState(undoGroup);
    }
  }

  /**
   * addUndoState
   * 
   * add an UndoGroup to the UndoModel. The UndoGroup will be added to the top
   * of the UndoModel's undoStack, as it will be the concern of the next
   * {@link #undo()}
   * 
   * @param undoGroup
   *        UndoGroup - the UndoGroup to be added to the UndoModel for use in
   *        {@link #undo} and {@link #redo}.
   */
  public void addUndoState(UndoGroup undoGroup) {
    // A null group is ignored, and nothing is fired.
    if (undoGroup != null) {
      int oldSize, newSize;
      oldSize = getUndoStackSize();
      synchronized (undoStack) {
        // Recording a new undo state discards the whole redo history.
        undoStack.push(undoGroup);
      }
      int redoSize = redoStack.size();
      synchronized (redoStack) {
        redoStack.clear();
      }
      newSize = getUndoStackSize();
      // PropertyChangeSupport fires nothing when old and new values are equal. A redo event with 0
      // to 0, for example, reaches no listener.
      this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.undo_stack_size_property",
          oldSize, newSize);
      this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.redo_stack_size_property",
          redoSize, 0);
    }
  }

  /**
   * undo
   * 
   * pops the top UndoGroup from the undoStack, performs it, and pushes the
   * resultant inverse group onto the redoStack.
   */
  public void undo() {
    // This holds the undoStack lock while running the group and while taking the redoStack lock.
    // redo() takes the same two locks in the same order.
    synchronized (undoStack) {
      if (!undoStack.isEmpty()) {
        // Runs before the popped group runs, so the group is applied with no selection.
        editor.clearSelection();
        int oldSize, newSize;
        oldSize = getUndoStackSize();
        // The size event fires before the group runs, so listeners see the smaller stack while the
        // page is still unchanged.
        UndoGroup undoState = undoStack.pop();
        newSize = getUndoStackSize();
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.undo_stack_size_property",
            oldSize, newSize);

        // Run the undoState's operations, and add the resulting redoState to
        // the redo stack
        UndoGroup redoState = undoState.doOperations();
        // Unlike addUndoState, this pushes without clearing the other stack, so further undos stay
        // possible.
        synchronized (redoStack) {
          oldSize = getRedoStackSize();
          redoStack.push(redoState);
          newSize = getRedoStackSize();
          pcs.firePropertyChange("com.cyrolin.dorvevo.model.redo_stack_size_property",
              oldSize, newSize);
        }
      }
    }
  }

  /**
   * redo
   * 
   * pops the top UndoGroup from the redoStack, performs it, and pushes the
   * resultant inverse group onto the undoStack.
   */
  public void redo() {
    synchronized (undoStack) {
    synchronized (redoStack) {
      if (!redoStack.isEmpty()) {
        // Runs before the popped group runs, so the group is applied with no selection.
        editor.clearSelection();
        int oldSize, newSize;
        oldSize = getRedoStackSize();
        UndoGroup redoState = redoStack.pop();
        newSize = getRedoStackSize();
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.redo_stack_size_property",
            oldSize, newSize);

        // Run the redoState's operations, and add the resulting undoState to
        // the undo stack
        UndoGroup undoState = redoState.doOperations();
        // The inverse of a redo goes back onto the undo stack, so undo and redo can alternate
        // indefinitely.
        synchronized (undoStack) {
          oldSize = getUndoStackSize();
          undoStack.push(undoState);
          newSize = getUndoStackSize();
          pcs.firePropertyChange("com.cyrolin.dorvevo.model.undo_stack_size_property",
              oldSize, newSize);
        }
      }
    }
    }
  }

  /**
   * Each clear fires its own size event, and only if that stack was not already empty.
   */
  public void clearStacks() {
    clearUndoStack();
    clearRedoStack();
  }

  public ApplicationModel getApplicationModel() {
    return appModel;
  }

  public PageDisplayController getPageDisplayController() {
    return display;
  }

  /**
   * Shared by every updateUsageStatistics call.
   */
  AsynchronousTaskServices atServices = new AsynchronousTaskServices(
      new DialogServices(null, null));

  /**
   * updateUsageStatistics
   * 
   * update the usage statistics for the given picture.
   * 
   * @param container
   *        - BoxContainer (the current page)
   * @param picture
   *        - Picture (the picture whose statistics must be updated)
   */
  public void updateUsageStatistics(BoxContainer container, Picture picture) {
    updateUsageStatistics(container, picture, true);
  }

  /**
   * Records the picture's use on the container when removed is false, and drops it when true.
   */
  public void updateUsageStatistics(BoxContainer container, Picture picture, boolean removed) {
    // A null picture is skipped. When picture is non-null, container must not be null.
    if (picture != null) {
      DataStore current = appModel.getCurrentDataStore();
      UpdateResourceUsage update = new UpdateResourceUsage(current,
          picture.getHandle(), container.getHandle(), removed);
      atServices.executeQuietly(update);
    }
  }

  /**
   * clearUndoStack
   * 
   * clear the undo stack.
   * 
   */
  private void clearUndoStack() {
    // Sizes are read outside the lock, so the event values are separate reads taken before and
    // after the clear.
    int oldSize = getUndoStackSize();
    synchronized (undoStack) {
      undoStack.clear();
    }
    int newSize = getUndoStackSize();
    pcs.firePropertyChange("com.cyrolin.dorvevo.model.undo_stack_size_property", oldSize,
        newSize);
  }

  /**
   * clearRedoStack
   * 
   * clear the redo stack.
   * 
   */
  private void clearRedoStack() {
    int oldSize = getRedoStackSize();
    synchronized (redoStack) {
      redoStack.clear();
    }
    int newSize = getRedoStackSize();
    pcs.firePropertyChange("com.cyrolin.dorvevo.model.redo_stack_size_property", oldSize,
        newSize);
  }

  /**
   * addPropertyChangeListener
   * 
   * add the given PropertyChangeListener to this UndoModel's property
   * change support.
   * 
   * @param listener
   *        - the listener to add.
   */
  public final void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  /**
   * addPropertyChangeListener
   * 
   * add the given PropertyChangeListener to this UndoModel's property
   * change support.
   * 
   * @param propertyName
   *        - the name of the property to notify the listener upon.
   * @param listener
   *        - the listener to add.
   */
  public final void addPropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * removePropertyChangeListener
   * 
   * remove the given PropertyChangeListener from this UndoModel's property
   * change support.
   * 
   * @param listener
   *        - the listener to remove.
   */
  public final void
      removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  /**
   * removePropertyChangeListener
   * 
   * remove the given PropertyChangeListener from this UndoModel's property
   * change support.
   * 
   * @param propertyName
   *        - the name of the property that the listener should no longer be
   *        notified upon.
   * @param listener
   *        - the listener to remove.
   */
  public final void removePropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(propertyName, listener);
  }

}
