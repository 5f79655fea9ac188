/*
 * Base class for actions built from a name, a tooltip description and an icon, which expose their
 * work through executeAction so it can run without an ActionEvent.
 */
package com.cyrolin.dorvevo.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * A small wrapper class to simplify Actions.
 */
public abstract class ExecutableAction extends AbstractAction
{
    protected ExecutableAction(String name, String description, ImageIcon icon)
    {
        super(name, icon);
        super.putValue(Action.SHORT_DESCRIPTION, description);
    }
    
    public abstract void executeAction();
}
