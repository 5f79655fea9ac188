package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class RotateLeftAction extends AbstractAction implements PropertyChangeListener 
  {
    /**
     * Shares the enabling rules of RotateRightAction but steps 90 degrees the other way.
     */
    private static final long serialVersionUID = 7146560614041571284L;
    private PageEditorModel editorModel;
    private UndoModel undoModel;
    
    public RotateLeftAction(String name, ImageIcon icon, String description, PageEditorModel editorModel, 
                            UndoModel undoModel) 
      {
        super(name, icon);
        this.putValue(SHORT_DESCRIPTION, description);
        this.editorModel = editorModel;
        this.undoModel = undoModel;
        // Starts disabled until a selection size change reports a non-empty selection.
        this.setEnabled(false);
      }
    
    @Override
    public void actionPerformed(ActionEvent e)
      {
        /*
         * First, determine whether or not each element in the selection list is
         * a shape box. If so, then record the old value of the rotation
         * and rotate the element from there to the left.
         */
        for(Box box : this.editorModel.getSelectionList())
          {
            if(box instanceof ShapeBox)
              {
                // Built before setRotation, once per shape box, so each rotated box adds its own
                // undo state.
                UndoOperation op = new PageChangeOperation(this.undoModel, 
                                                           this.editorModel, this.editorModel.getFocusedPage());
                int currRotation = ((ShapeBox)box).getRotation();
                // Rotations snap down to the previous multiple of 90. For example, 45 and 90
                // become 0, 135 becomes 90, 0 becomes 270, and 300 or -10 become 270.
                if (currRotation > 0 && currRotation <= 90) 
                  {
                    // Rotating left from up to 90 degrees puts you back at 0
                    ((ShapeBox)box).setRotation(0);
                  }
                else if (currRotation > 90 && currRotation <= 180) 
                  {
                    // Rotating left from up to 180 degrees puts you at 90
                    ((ShapeBox)box).setRotation(90);
                  }
                else if (currRotation > 180 && currRotation <= 270)
                  {
                    // Rotating left from up to 270 degrees puts you at 180
                    ((ShapeBox)box).setRotation(180);
                  }
                else 
                  {
                    // Any other rotation (including 0) puts you at 270
                    ((ShapeBox)box).setRotation(270);
                  }
                this.undoModel.addUndoState(op);
              }
          }
      }

    @Override
    public void propertyChange(PropertyChangeEvent event) 
      {
        /*
         * To simplify testing the logic below, please note that there are
         * two implicit boolean values here, for the old and the new selection
         * size. Each value represents whether 
         * the selection list size is equal to zero (false) or greater than 
         * zero (true). The logic below puts those boolean values into binary 
         * form:
         * 
         * 01 - OR - 10 - OR - 11
         */
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")) 
          {
            // Old and new values must be Integers. A change from 0 to 0 matches no branch and
            // leaves the state unchanged.
            if (((Integer)event.getOldValue()).intValue() == 0 && ((Integer)event.getNewValue()).intValue() > 0)
              {
                this.setEnabled(true);
                /*
                 * In the first case above, the counter is (theoretically) 
                 * incremented as boxes are added to the list so this action will
                 * be enabled no matter what the last element added to the list
                 * is.
                 * 
                 * We have to check the list elements here to see whether or not one
                 * of them is a portrait group box.
                 */
                for(Box box : this.editorModel.getSelectionList())
                  {
                    // Any PortraitGroupBox in the selection disables rotation, even if shape boxes
                    // are also selected.
                    if(box instanceof PortraitGroupBox)
                      {
                        this.setEnabled(false);
                        break;
                      }
                  }
              }
            else if (((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() == 0) 
              {
                // An emptied selection always disables, with no need to inspect the list.
                this.setEnabled(false);
              }
            else if (((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() > 0) 
              {
                this.setEnabled(true);
                /*
                 * In the last case above, it is possible that the user will
                 * ctrl-click and unselect a box. In this case, there
                 * are still multiple elements in the list, but if one of them
                 * is a portrait group box, disable this action.
                 */
                for(Box box : this.editorModel.getSelectionList())
                  {
                    if(box instanceof PortraitGroupBox)
                      {
                        this.setEnabled(false);
                        break;
                      }
                  }
              }
          }
      }
    
  }
