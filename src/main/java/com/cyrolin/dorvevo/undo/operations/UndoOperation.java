package com.cyrolin.dorvevo.undo.operations;

/*
 * UndoOperation
 * 
 * 
 * Java interface which represents the operations, alleviating for implementors the need to export
 * their data components and worry about it being edited- running this operation should give the 
 * implementor all the necessary data they need to modify the desired state without having to worry
 * about maintaining different invariants.
 * 
 */
public interface UndoOperation extends Runnable {
  
  /**
   * getInverse
   * 
   * return a new UndoOperation which, when run, returns the
   * state machine back to current state.
   * 
   * @return UndoOperation
   */
  UndoOperation getInverse();
  
  /**
   * toString
   * 
   * return a descriptive string of the UndoOperation.
   * 
   * @return String -- String describing the Operation
   */
  String toString();
  
}
