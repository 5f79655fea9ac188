package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.awt.BasicStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

/**
 * A combo box listener rather than an Action. Enabling and disabling is applied to the combo
 * itself.
 */
public class LineSizeAction implements ActionListener, PropertyChangeListener
{
	// Possible line sizes
	public static final Float[] lineSizeComboBoxItems = new Float[]{
		null,
		0.25f,
		0.5f,
		0.75f,
		1.0f,
		1.5f,
		2.25f,
		3.0f,
		4.5f,
		6.0f
		};
	
	// Main objects
	private PageEditorModel editorModel;
	private UndoModel undoModel;
	
	// Currently set line size
	private Float currentLineSize;
	
	// Combobox for display of line sizes
	private JComboBox lineSizeCombo;
	
	// Constructor
	public LineSizeAction(PageEditorModel editorModel, UndoModel undoModel, JComboBox comboBox)
	{
		this.editorModel = editorModel;
		this.undoModel = undoModel;
		this.lineSizeCombo = comboBox;
		
		// Initially, this action should be disabled
		this.lineSizeCombo.setEnabled(false);
	}
	
	// Handles action event for combo box
	@Override
	public void actionPerformed(ActionEvent e)
	{
		executeAction();
	}
	
	// Gets the user-selected size and applies to model and selected items
	public void executeAction()
	{
		// Get user-selected size
		if(lineSizeCombo.getSelectedItem() instanceof Float)
		{
			Float selectedSize = (Float)lineSizeCombo.getSelectedItem();
			//Only process if the size is different than the current line size
			if(!selectedSize.equals(currentLineSize))
			{
				//Save current model state for undo
				UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
				for(Box box : editorModel.getSelectionList())
				{
					if(box instanceof ShapeBox)
					{
						ShapeBox newBox = (ShapeBox)box;
						
						//Only process if the box's line size is different than the selected size
						Float initialSize = newBox.getStroke().getLineWidth();
						if(!initialSize.equals(selectedSize))
						{
							BasicStroke oldStroke = newBox.getStroke();
							
							//Get old dash array, if one exists, and copy for new BasicStroke object
							float[] dashArray = oldStroke.getDashArray();
							if(dashArray != null)
							{
								float[] dashArrayCopy = new float[dashArray.length];
								System.arraycopy(dashArray, 0, dashArrayCopy, 0, dashArray.length);
							}
							
							//Construct a new stroke using the selected size and other information from old stroke object
							BasicStroke newStroke = new BasicStroke(selectedSize, oldStroke.getEndCap(), 
									oldStroke.getLineJoin(), oldStroke.getMiterLimit(), 
									dashArray, oldStroke.getDashPhase());
							
							//Set new stroke to box
							newBox.setStroke(newStroke);
						}		
					}
					else if(box instanceof PortraitGroupBox)
					{
						PortraitGroupBox newBox = (PortraitGroupBox)box;
						
						//Only process if the box's line size is different than the selected size
						Float initialSize = newBox.getBorderStroke().getLineWidth();
						if(!initialSize.equals(selectedSize))
						{
							BasicStroke oldStroke = newBox.getBorderStroke();
							
							//Get old dash array, if one exists, and copy for new BasicStroke object
							float[] dashArray = oldStroke.getDashArray();
							if(dashArray != null)
							{
								float[] dashArrayCopy = new float[dashArray.length];
								System.arraycopy(dashArray, 0, dashArrayCopy, 0, dashArray.length);
							}
							
							//Construct a new stroke using the selected size and other information from old stroke object
							BasicStroke newStroke = new BasicStroke(selectedSize, oldStroke.getEndCap(), 
									oldStroke.getLineJoin(), oldStroke.getMiterLimit(), 
									dashArray, oldStroke.getDashPhase());
							
							//Set new stroke to box
							newBox.setBorderStroke(newStroke);
						}
					}
				}		
				// Save the undo change
				undoModel.addUndoState(op);
			}
			// Recorded and sent to the model even when no box needed a change, so later boxes use
			// this width.
			currentLineSize=selectedSize;
			//Update the editor model
			editorModel.setModelLineSize(currentLineSize);
		}
	}

	/**
	* Handles property change event for selection list size property
	*/
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property"))
		{
			// There are three cases. Going from empty to a selection enables the combo and shows
			// the shared width. Going back to empty disables it and blanks it. A new non-empty
			// selection only refreshes the shown width.
			if(((Integer)event.getOldValue()).intValue() == 0 && ((Integer)event.getNewValue()).intValue() > 0)
			{
				lineSizeCombo.setEnabled(true);
				
				// Determine the line size shared by the selected ShapeBox or PortraitGroupBox items, if any
				Float tempSize = null;
				Float initialSize = null;
				for(Box box : editorModel.getSelectionList())
				{
					if(box instanceof ShapeBox)
					{
						tempSize = ((ShapeBox)box).getStroke().getLineWidth();
					}
					else if(box instanceof PortraitGroupBox)
					{
						tempSize = ((PortraitGroupBox)box).getBorderStroke().getLineWidth();
					}
					
					if(initialSize == null)
					{
						// This is the first test, set initial size
						initialSize = tempSize;
					}
					else if(initialSize != null && !initialSize.equals(tempSize))
					{
						// Initial size and size tested do not match, set initialSize to null and end loop
						initialSize = null;
						break;
					}
				}
				if(initialSize == null)
					currentLineSize = null;
				// setSelectedItem can fire the combo's action event and so run executeAction with
				// the width shown here.
				lineSizeCombo.setSelectedItem(initialSize == null ? null : initialSize);
			}
			else if(((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() == 0)
			{
				lineSizeCombo.setEnabled(false);
				// Blanking the combo on an empty selection means the next selection starts from no
				// preset width.
				lineSizeCombo.setSelectedItem(null);
			}
			else if(((Integer)event.getNewValue()).intValue() > 0)
			{
				// Determine the line size shared by the selected ShapeBox or PortraitGroupBox items, if any
				Float tempSize = null;
				Float initialSize = null;
				for(Box box : editorModel.getSelectionList())
				{
					if(box instanceof ShapeBox)
					{
						tempSize = ((ShapeBox)box).getStroke().getLineWidth();
					}
					else if(box instanceof PortraitGroupBox)
					{
						tempSize = ((PortraitGroupBox)box).getBorderStroke().getLineWidth();
					}
					
					if(initialSize == null)
					{
						// This is the first test, set initial size
						initialSize = tempSize;
					}
					else if(initialSize != null && !initialSize.equals(tempSize))
					{
						// Initial size and size tested do not match, set initialSize to null and end loop
						initialSize = null;
						break;
					}
				}
				if(initialSize == null)
					currentLineSize = null;
				lineSizeCombo.setSelectedItem(initialSize == null ? null : initialSize);
			}
		}
	}

}
