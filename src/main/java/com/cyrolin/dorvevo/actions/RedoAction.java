package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p><code>AbstractAction</code> subclass which listens for changes to the
 * redo stack size property and enables & disables
 * itself depending on the number of actions available to redo.</p>
 */
public class RedoAction extends AbstractAction implements PropertyChangeListener {

  private UndoModel undoModel;
  
  /**
   * Constructs new <code>RedoAction</code> object with the specified name,
   * icon and short description
   * @param name             name of the action
   * @param icon             icon for the action
   * @param description      text describing the action
   * @param undoModel        application undo model
   */
  public RedoAction(String name, ImageIcon icon, String description, UndoModel undoModel) {
    // The caller supplies the name and icon; the accelerator is chosen here by platform.
    super(name, icon);
    super.putValue(SHORT_DESCRIPTION, description);
    
    /*
     * On OS X, redo uses SHIFT plus the shortcut key and Z; elsewhere the
     * shortcut key and Y is used.
     */
    KeyStroke keyStroke = null;
    if (ApplicationModel.IS_OSX) {
      // For example, Cmd+Shift+Z on OS X and Ctrl+Y elsewhere, assuming the default mask is the
      // platform menu key.
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                         InputEvent.SHIFT_MASK | ActionConstants.DefaultShortcutKeyMask);
    }
    else {
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                                         ActionConstants.DefaultShortcutKeyMask);
    }
    super.putValue(ACCELERATOR_KEY, keyStroke);
    
    // Starts disabled until the undo model reports a redo stack larger than zero.
    this.setEnabled(false);
    this.undoModel = undoModel;
    // Only the redo stack size property is subscribed to, so other undo model changes never reach
    // this listener.
    this.undoModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.redo_stack_size_property", this);
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    this.undoModel.redo();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.redo_stack_size_property")) {
      // The new value must be an Integer, or the cast throws; a size of 0 disables the action.
      this.setEnabled(((Integer) event.getNewValue()).intValue() > 0);
    }
  }

}
