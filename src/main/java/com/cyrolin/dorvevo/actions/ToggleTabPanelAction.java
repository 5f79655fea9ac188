/*
 * Carries a label, icon and tooltip but starts disabled and does nothing when triggered, and
 * nothing in this class enables it.
 */
package com.cyrolin.dorvevo.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ToggleTabPanelAction extends AbstractAction
{
    public ToggleTabPanelAction(String sLabel, ImageIcon icon, String sDescription)
    {
        super(sLabel, icon);
        putValue(SHORT_DESCRIPTION, sDescription);
        setEnabled(false);
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{

		
	}

}
