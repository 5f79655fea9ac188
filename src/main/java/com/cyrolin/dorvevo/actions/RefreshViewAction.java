package com.cyrolin.dorvevo.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * <code>AbstractAction</code> subclass for refreshing the left & right
 * editor panels; it currently performs no work.
 */
public class RefreshViewAction extends AbstractAction implements PropertyChangeListener {

  public RefreshViewAction(String name, ImageIcon icon, String description) {
    super(name, icon);
    this.putValue(SHORT_DESCRIPTION, description);
    // Starts disabled, and neither handler ever enables it.
    this.setEnabled(false);
  }
    
  @Override
  public void actionPerformed(ActionEvent e) {
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
  }

}
