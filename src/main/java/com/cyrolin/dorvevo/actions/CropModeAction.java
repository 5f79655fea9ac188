/*
 * Switches the page editor's selection highlighter into Crop mode. The action is re-checked
 * whenever the selection size or the selection mode changes. It is enabled only when the editor is
 * not already cropping and exactly one PictureBox or PortraitGroupBox is selected.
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

public class CropModeAction extends AbstractAction implements PropertyChangeListener
{

	private PageEditorModel model = null;

	public CropModeAction(String text, ImageIcon icon, String description, PageEditorModel editorModel)
	{
		super(text, icon);
		putValue(SHORT_DESCRIPTION, description);
		this.model = editorModel;
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Sets the mode only when it differs from Crop.
		if(!this.model.getHighlighterMode().equals(SelectionHighlighterMode.Crop))
		{
			this.model.setHighlighterMode(SelectionHighlighterMode.Crop);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property") ||
			event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_mode_property"))
		{
			// A null selection list, a selection of two or more boxes, another box type, or
			// already being in Crop mode all disable the action.
			if(!this.model.getHighlighterMode().equals(SelectionHighlighterMode.Crop) &&
				this.model.getSelectionList() != null &&
				(this.model.getSelectionList().size() == 1) &&
				(this.model.getSelectionList().get(0) instanceof PictureBox ||
					this.model.getSelectionList().get(0) instanceof PortraitGroupBox))
			{
				this.setEnabled(true);
			}
			else if(this.isEnabled())
			{
				this.setEnabled(false);
			}
		}
	}
}
