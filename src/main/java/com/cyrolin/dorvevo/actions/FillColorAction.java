/*
 * Lets the user pick a fill colour for the selected shapes and records the change as one undo
 * state. actionPerformed opens a colour chooser preset to the shapes' shared fill, then sets the
 * chosen colour on the editor model and on each ShapeBox whose fill differs. It adds the undo
 * operation last. propertyChange enables the action for non-empty selections that contain no
 * portrait group.
 */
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

public class FillColorAction extends AbstractAction implements PropertyChangeListener {

	private Frame parentFrame = null;
	private PageEditorModel editorModel;
	private UndoModel undoModel;
	
	/**
	 * Last value returned by the chooser, null included, exposed through getCurrentColor.
	 */
	private PrintColor storedColor = null;
	
	public FillColorAction(String name, ImageIcon imageIcon, String description, 
			Frame parent, PageEditorModel editorModel, UndoModel undoModel) {
		super(name, imageIcon);
        this.putValue(SHORT_DESCRIPTION, description);
        this.editorModel = editorModel;
        this.undoModel = undoModel;
		parentFrame = parent;
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source is passed to the dialog when it is a component; otherwise null is
		// passed.
		JComponent c = null;
		if(e.getSource() instanceof JComponent){
			c = (JComponent) e.getSource();
		}
		
		//TODO view should call back to the model
		ColorChooserDialog colorChooser = 
			new ColorChooserDialog(parentFrame, "Select Fill Color", true, c);
		
		PrintColor tempColor = null;
		PrintColor initialColor = null;
		//TODO model should handle this logic
		for(Box box: editorModel.getSelectionList()){
			if(!(box instanceof ShapeBox)) continue;
			tempColor = ((ShapeBox)box).getFillColor();
			if(initialColor == null){
				initialColor = tempColor;
			}else{
				if(initialColor != null && !initialColor.equals(tempColor)){
					initialColor = null;
					break;
				}
			}
		}
		
		// The operation is built before the dialog opens and before any fill changes, and it is
		// added to the undo model only after them.
		UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
		
		PrintColor selectedColor = colorChooser.showDialog(initialColor);
		
		storedColor = selectedColor;
		
		// Runs even when the chooser returns null: storedColor and the model fill become null, no
		// box changes, and an undo state is still added.
		editorModel.setModelFillColor(storedColor);
		
		for(Box box: editorModel.getSelectionList()){
			if(box instanceof ShapeBox){
				initialColor = ((ShapeBox)box).getFillColor();
				if(selectedColor != null && !selectedColor.equals(initialColor)){
					((ShapeBox)box).setFillColor(selectedColor);
				}
			}
		}
		
		undoModel.addUndoState(op);
		
	}

	public PrintColor getCurrentColor(){
		return storedColor;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Old and new values are cast to Integer, so this property must be fired with Integer
		// selection sizes.
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")){
			//from zero to at least one element
			if(((Integer)event.getOldValue()).intValue() == 0 
					&& ((Integer)event.getNewValue()).intValue() > 0){
				//enable the box
				setEnabled(true);
				
				//This currently disables the change color feature for all
				//PortraitGroupBox objects selected.
				for (final Box tmpBox : editorModel.getSelectionList()) {
					// A single PortraitGroupBox anywhere in the selection keeps the action
					// disabled.
					if(tmpBox instanceof PortraitGroupBox) {
						setEnabled(false);
						break;
					}
				}
				
			}
			//zero elements now selected
			else if(((Integer)event.getOldValue()).intValue() > 0
					&& ((Integer)event.getNewValue()).intValue() == 0){
				//disable the box
				setEnabled(false);
			}
			//at least one item now selected before
			else if(((Integer)event.getOldValue()).intValue() > 0
					&& ((Integer)event.getNewValue()).intValue() > 0){

				setEnabled(true);
				
				for (final Box tmpBox : editorModel.getSelectionList()) {
					if(tmpBox instanceof PortraitGroupBox) {
						setEnabled(false);
						break;
					}
				}
				
			}
		}
	}
	

	
	
}
