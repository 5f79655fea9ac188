/*
 * Undo command bound to Z with the default shortcut mask. It forwards clicks to the undo model.
 * The constructor subscribes the action to the model's stack-size property, so its enabled state
 * follows the undo stack without outside registration.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class UndoAction extends AbstractAction implements PropertyChangeListener
{
    private UndoModel undoModel;
    
    public UndoAction(String sLabel, ImageIcon icon, String sDescription, UndoModel undoModel)
    {
        super(sLabel, icon);
        super.putValue(Action.SHORT_DESCRIPTION, sDescription);
        super.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionConstants.DefaultShortcutKeyMask));
        setEnabled(false);
        this.undoModel = undoModel;
        this.undoModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.undo_stack_size_property", this);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        undoModel.undo();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.undo_stack_size_property"))
        {
            // The new value is the stack size as an Integer: a size of 0 disables the action,
            // while 1 or more enables it.
            setEnabled((Integer)event.getNewValue() > 0);
        }
    }
}
