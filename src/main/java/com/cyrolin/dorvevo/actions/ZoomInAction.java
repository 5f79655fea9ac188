/*
 * Raises the editor's scale to the next entry of the model's ZOOM_LEVELS table. The action enables
 * itself when a document is opened and disables when the document is closed.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ZoomInAction extends AbstractAction implements PropertyChangeListener
	{
		private PageEditorModel model = null;
		
		public ZoomInAction(String sLabel, ImageIcon icon, String sDescription, PageEditorModel editorModel)
		{
			super(sLabel, icon);
			putValue(SHORT_DESCRIPTION, sDescription);
			model = editorModel;
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			double currentScale = model.getScale();
			// A scale at or above 5.25 (Zoom To Fit can go beyond it) makes the click do nothing.
			double maxScale = 5.25;
			int newScaleIndex = -1;
			int i = -1;
			if (currentScale < maxScale)
			{
				// step to the first zoom level above the current scale
				while (i < PageEditorModel.ZOOM_LEVELS.length && newScaleIndex == -1)
				{
					i++;
					// Picks the first level strictly greater than the current scale: with
					// ascending levels, a scale sitting exactly on a level moves to the next one,
					// and a scale between levels, as after Zoom To Fit, moves to the level just
					// above.
					if (currentScale < PageEditorModel.ZOOM_LEVELS[i])
					{
						newScaleIndex = i;
					}
				}
				model.setScale(PageEditorModel.ZOOM_LEVELS[newScaleIndex]);
			}
		}
		
		public void propertyChange(PropertyChangeEvent event)
		{
			if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
			{
				// Only the moves from no document to a document, and back, change the state;
				// switching between two open documents leaves it enabled.
				if (event.getOldValue() == null && event.getNewValue() != null)
				{
					setEnabled(true);
				}
				else if (event.getOldValue() != null && event.getNewValue() == null)
				{
					setEnabled(false);
				}
			}
		}
	}
