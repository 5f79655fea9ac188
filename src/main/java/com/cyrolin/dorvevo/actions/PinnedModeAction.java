/*
 * Switches the page editor's selection highlighter into pinned mode. The action is enabled only
 * while exactly one box is selected, that box is a picture or portrait group box, and pinned mode
 * is not already active. Selection size and selection mode property events re-evaluate this.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class PinnedModeAction extends AbstractAction implements PropertyChangeListener
{
	private PageEditorModel model = null;
	
	/**
	 * Constructs the PinnedModeAction and returns it.
	 */
	public PinnedModeAction(String text, ImageIcon icon, String description, 
			PageEditorModel editorModel)
	{
		super(text, icon);
		
		putValue(SHORT_DESCRIPTION, description);
		
		model = editorModel;
		setEnabled(false); // This will be done in the property change method	
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Skips the setter when pinned mode is already active, so a repeated trigger does not set
		// it again.
		if (!model.getHighlighterMode().equals(SelectionHighlighterMode.Pinned))
		{
			model.setHighlighterMode(SelectionHighlighterMode.Pinned);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property") || 
				event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_mode_property"))
		{
			// Example: one picture box selected in another mode enables the action, while two
			// selected boxes, or a switch into pinned mode, disables it.
			if (!model.getHighlighterMode().equals(SelectionHighlighterMode.Pinned)
					&& model.getSelectionList() != null
					&& model.getSelectionList().size() == 1
					&& (model.getSelectionList().get(0) instanceof PictureBox
						|| model.getSelectionList().get(0) instanceof PortraitGroupBox))
			{
				setEnabled(true);
			}
			else
			{
				if (isEnabled())
				{
					setEnabled(false);
				}
			}
		}
	}	
}
