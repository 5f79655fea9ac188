package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.dialog.ColorChooserDialog;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * This action allows the user to change the line color of one or more boxes in the editor.
 * It is only enabled when the current page's selection list is not empty.
 */
public class LineColorAction extends AbstractAction implements PropertyChangeListener
{
	private static final long serialVersionUID = -2538080460607563395L;

	// Main objects
	private PageEditorModel editorModel;
	private UndoModel undoModel;
	
	// Frame to serve as parent for color chooser dialog
	private Frame parentFrame = null;
	
	// Last color chosen by the user
	private PrintColor storedColor = null;
	
	/**
	 * Constructor
	 * @param text					Text to display on action (if applicable)
	 * @param icon					Icon for action
	 * @param description			Tooltip for action
	 * @param parent				Parent frame for display of color chooser dialog
	 * @param editorModel			PageEditorModel instance
	 * @param undoModel				UndoModel instance
	 */
	public LineColorAction(String text, ImageIcon icon, String description, Frame parent, PageEditorModel editorModel, 
			UndoModel undoModel)
	{
		super(text, icon);
		putValue(SHORT_DESCRIPTION, description);
		this.editorModel = editorModel;
		this.undoModel = undoModel;
		parentFrame = parent;
		
		// Initially, this action should be disabled
		this.setEnabled(false);
	}
	
	/**
	 * Opens the color chooser dialog to allow the user to select an updated line color
	 * for the selected boxes in model
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Get the component that called this action, if it is a component, in order to position the color chooser properly
		JComponent c = null;
		if(e.getSource() instanceof JComponent)
		{
			c = (JComponent)e.getSource();
		}
		
		// Open the color chooser dialog
		ColorChooserDialog colorChooser = new ColorChooserDialog(parentFrame, "Select Line Color", true, c);
		
		// Determine if any selected box has same color
		PrintColor tempColor = null;
		PrintColor initialColor = null;
		// Finds the colour shared by the whole selection. A mixed selection leaves initialColor
		// null, and the dialog opens with no preset. Boxes of other types keep the previous
		// tempColor, so they never break a match.
		for(Box box : editorModel.getSelectionList())
		{
			if(box instanceof ShapeBox)
			{
				tempColor = ((ShapeBox)box).getStrokeColor();
			}
			else if(box instanceof PortraitGroupBox)
			{
				tempColor = ((PortraitGroupBox)box).getBorderColor();
			}
			
			if(initialColor == null)
			{
				// This is the first test, set initial color
				initialColor = tempColor;
			}
			else if(initialColor != null && !initialColor.equals(tempColor))
			{
				// Initial color and color tested do not match, set initialColor to null and end loop
				initialColor = null;
				break;
			}
		}
		
		// Save current model state for undo
		UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
		
		// Get user-selected color
		PrintColor selectedColor = colorChooser.showDialog(initialColor);
		
		// Store it
		storedColor = selectedColor;
		
		// Update model
		editorModel.setModelLineColor(storedColor);
		
		// Update selected boxes
		for(Box box : editorModel.getSelectionList())
		{
			if(box instanceof ShapeBox)
			{
				// initialColor is reused here to hold each box's own current colour.
				initialColor = ((ShapeBox)box).getStrokeColor();
				if(selectedColor != null && !selectedColor.equals(initialColor))
				{
					((ShapeBox)box).setStrokeColor(selectedColor);
				}
			}
			else if(box instanceof PortraitGroupBox)
			{
				initialColor = ((PortraitGroupBox)box).getBorderColor();
				if(selectedColor != null && !selectedColor.equals(initialColor))
				{
					((PortraitGroupBox)box).setBorderColor(selectedColor);
				}
			}
		}
		
		// Save undo change
		undoModel.addUndoState(op);
	}
	
	/**
	 * Gets the stored color used by this action
	 * @return						Stored color
	 */
	public PrintColor getCurrentColor()
	{
		return storedColor;
	}

	/**
	* Handles property change event for selection list size property
	*/
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property"))
		{
			// Enabled only on the change from an empty to a non-empty selection, and disabled only
			// on the change back to empty. Going from one non-empty size to another leaves the
			// state unchanged.
			if(((Integer)event.getOldValue()).intValue() == 0 && ((Integer)event.getNewValue()).intValue() > 0)
				setEnabled(true);
			else if(((Integer)event.getOldValue()).intValue() > 0)
			{
				if(((Integer)event.getNewValue()).intValue() == 0)
					setEnabled(false);
			}
		}
	}

}
