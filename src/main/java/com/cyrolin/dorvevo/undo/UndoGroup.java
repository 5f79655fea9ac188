package com.cyrolin.dorvevo.undo;

import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.util.Stack;
import java.util.logging.Logger;

/**
 * UndoGroup
 * 
 * An object which stores an ordered series of UndoOperations.
 * 
 */
public class UndoGroup {
  
  private Stack<UndoOperation> operations;
  
  private Logger logger = Logger.getLogger(UndoGroup.class.getName());
  
  public UndoGroup() {
    operations = new Stack<UndoOperation>();
  }
  
  public void addOperation(UndoOperation op) {
    operations.push(op);
  }
  
  /**
   * doOperations
   * 
   * Perform the operations managed by this UndoGroup in the order they were
   * added, returning a new UndoGroup that can restore program state to the
   * state it was in before these operations were performed.
   * 
   * @return UndoGroup - an UndoGroup that can restore program state to that-
   *         before these operations were performed.
   */
  public UndoGroup doOperations() {
    UndoOperation inverseOperation = null;
    UndoGroup inverseElement = new UndoGroup();
    // Iterating a Stack goes from the first added to the last, not in pop order, so operations run
    // in the order they were added.
    for (UndoOperation op : operations) {
      // The inverse is taken before run(), so it captures the state this operation is about to
      // change.
      inverseOperation = op.getInverse();
      // Inverses are stored in reverse order, so later changes are undone first.
      inverseElement.operations.add(0, inverseOperation);
      op.run();
    }   
    return inverseElement;
  }

  public boolean hasOperations() {
    return operations.size() > 0;
  }
  
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("Operation Group:\n");
    for (UndoOperation op : operations) {
      sb.append("\t\t" + op + "\n");
    }
    return sb.toString();
  }

}
