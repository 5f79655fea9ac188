/*
 * Keeps a font combo box in step with the text boxes selected in the page editor, and applies a
 * font picked there. It is a plain ActionListener on that combo, not a Swing Action.
 * actionPerformed sets the chosen Typeface on the selected TextBoxes and on the model.
 * propertyChange enables the combo only when every selected box is a TextBox, and preselects their
 * shared typeface.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Typeface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

public class FontAction implements ActionListener, PropertyChangeListener {

	private PageEditorModel model;
	private Typeface currentFont = null;
	private JComboBox fontCombo;
	
	public FontAction(PageEditorModel editorModel, JComboBox comboBox){
		model = editorModel;
		fontCombo = comboBox;
		comboBox.setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Events from any other source are ignored.
		if(e.getSource().equals(fontCombo)){
			Object selectedObject = fontCombo.getSelectedItem();
			if(selectedObject != null && selectedObject instanceof Typeface){
				Typeface selectedTypeface = (Typeface) selectedObject;
				TextBox tb;
				for(Box box: model.getSelectionList()){
					// Exact class match, so TextBox subclasses are skipped here even though
					// propertyChange and setCurrentFont accept them; boxes with a null typeface
					// are also left as they are.
					if(TextBox.class.equals(box.getClass())){
						tb = (TextBox) box;
						Typeface currentTypeface = tb.getTypeface();
						if(currentTypeface != null && !currentTypeface.equals(selectedTypeface)){
							tb.setTypeface(selectedTypeface);
						}
					}
				}
				// Stored and pushed to the model even when no box changed, for example when every
				// selected box already used this typeface.
				currentFont = selectedTypeface;
				model.setModelTypeface(selectedTypeface);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		//selection size has changed
		
		
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")){
			//from zero to at least one element
			if(((Integer)event.getOldValue()).intValue() == 0 
					&& ((Integer)event.getNewValue()).intValue() > 0){
				//enable the box
				fontCombo.setEnabled(true);
				//need to change to the commonly shared font name if any
				Typeface typeface = getInitialFont();
				fontCombo.setSelectedItem(typeface == null? null: typeface);
				// After preselecting, any box that isn't a TextBox disables and clears the combo;
				// a text box plus such a box gives an empty, disabled combo.
				for(final Box b: model.getSelectionList()){
					if(!(b instanceof TextBox)){
						fontCombo.setEnabled(false);
						fontCombo.setSelectedItem(null);
						break;
					}
				}
			}
			//zero elements now selected
			else if(((Integer)event.getOldValue()).intValue() > 0
					&& ((Integer)event.getNewValue()).intValue() == 0){
				//disable the box
				fontCombo.setEnabled(false);
				fontCombo.setSelectedItem(null);
			}
			//at least one item now selected before
			else if(((Integer)event.getOldValue()).intValue() > 0
					&& ((Integer)event.getNewValue()).intValue() > 0){
				fontCombo.setEnabled(true);
				//need to change to the commonly shared font name if any
				Typeface typeface = getInitialFont();
				fontCombo.setSelectedItem(typeface == null ? null: typeface);
				for(final Box b: model.getSelectionList()){
					if(!(b instanceof TextBox)){
						fontCombo.setEnabled(false);
						fontCombo.setSelectedItem(null);
						break;
					}
				}
			}
			
		}else if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.model_typeface")){
			// Model typeface changes show up only while the combo is enabled, so a disabled combo
			// stays blank.
			if(fontCombo.isEnabled()){
				fontCombo.setSelectedItem((Typeface)event.getNewValue());
			}
		}
		
	}
	
	private Typeface getInitialFont(){
		Typeface tempFont = null;
		Typeface initialFont = null;
		// Returns the typeface shared by all selected TextBoxes, or null as soon as two differ:
		// typefaces A, A give A, and A, B give null.
		for(Box box: model.getSelectionList()){
			if(!(box instanceof TextBox)) continue;
			tempFont = ((TextBox)box).getTypeface();
			if(initialFont == null){
				initialFont = tempFont;
			}else{
				if(initialFont != null && !initialFont.equals(tempFont)){
					initialFont = null;
					break;
				}
			}
		}
		return initialFont;
	}

	public Typeface getSelectedFont() {
		return this.currentFont;
	}

	/**
	 * Unlike actionPerformed, this updates only the boxes and currentFont, not the model typeface,
	 * and it covers TextBox subclasses too.
	 */
	public void setCurrentFont(Typeface newFont) {
		currentFont = newFont;
		Typeface initialFont;
		for(Box box: model.getSelectionList()){
			if(box instanceof TextBox){
				initialFont = ((TextBox)box).getTypeface();
				if(!initialFont.equals(newFont)){
					((TextBox)box).setTypeface(newFont);
				}
			}
		}
	}

	

}
