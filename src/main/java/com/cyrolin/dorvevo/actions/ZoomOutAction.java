package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ZoomOutAction extends AbstractAction implements PropertyChangeListener
	{
		private PageEditorModel model = null;
		
		public ZoomOutAction(String sLabel, ImageIcon icon, String sDescription, PageEditorModel editorModel)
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
			// A scale at or below 0.25 (Zoom To Fit can go beyond it) makes the click do nothing.
			double minScale = 0.25;
			int newScaleIndex = -1;
			int i = -1;
			if (currentScale > minScale)
			{
				// step to the zoom level just below the current scale
				while (i < PageEditorModel.ZOOM_LEVELS.length - 1 && newScaleIndex == -1)
				{
					i++;
					if (currentScale <= PageEditorModel.ZOOM_LEVELS[i])
					{
						newScaleIndex = i-1;
					}
				}
				// A scale beyond the top level (after Zoom To Fit) steps to the top level.
				model.setScale(PageEditorModel.ZOOM_LEVELS[newScaleIndex == -1 ? PageEditorModel.ZOOM_LEVELS.length - 1 : newScaleIndex]);
			}
		}
		
		public void propertyChange(PropertyChangeEvent event)
		{
			if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
			{
				// Only the change from no document to a document, and back, toggles the state.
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
