/*
 * Creates toolbar buttons from an action, a text or an icon, and a toggle button from an action.
 * When ApplicationModel.IS_WINDOWS is true, each button gets an unfilled content area and a
 * FlatButtonBorder built around it; otherwise it keeps the default look-and-feel styling.
 */
package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.model.ApplicationModel;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class ButtonFactory {

  public static JButton createToolbarButton(Action action) {
    JButton button = null;

    // Both branches build the same kind of button and only the Windows branch changes its
    // painting, so the text, icon and action wiring are the same on every platform.
    if (ApplicationModel.IS_WINDOWS) {
      button = new JButton(action);
      button.setContentAreaFilled(false);
      button.setBorder(new FlatButtonBorder(button));
    } else {
      button = new JButton(action);
    }

    return button;
  }

  public static JToggleButton createToolbarToggleButton(Action action) {
    JToggleButton button = null;

    if (ApplicationModel.IS_WINDOWS) {
      button = new JToggleButton(action);
      button.setContentAreaFilled(false);
      button.setBorder(new FlatButtonBorder(button));
    } else {
      button = new JToggleButton(action);
    }

    return button;
  }

  public static JButton createToolbarButton(String name) {
    JButton button = null;

    if (ApplicationModel.IS_WINDOWS) {
      button = new JButton(name);
      button.setContentAreaFilled(false);
      button.setBorder(new FlatButtonBorder(button));
    } else {
      button = new JButton(name);
    }

    return button;
  }

  public static JButton createToolbarButton(Icon icon) {
    JButton button = null;

    if (ApplicationModel.IS_WINDOWS) {
      button = new JButton(icon);
      button.setContentAreaFilled(false);
      button.setBorder(new FlatButtonBorder(button));
    } else {
      button = new JButton(icon);
    }

    return button;
  }
}
