/*
 * Swing action that opens a color chooser for the outline color of the selected text boxes and
 * sets the chosen color on each text box whose outline differs. The dialog starts from the outline
 * color of the last text box found in the selection. No size or color limits apply, and
 * propertyChange ignores every event.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.dialog.ColorChooserDialog;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.TextBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class FontOutlineColorAction extends AbstractAction implements PropertyChangeListener {
    
    private PageEditorModel model;
    private Frame parentFrame;
    private PrintColor initialColor;
    private PrintColor selectedColor;
    
    public FontOutlineColorAction(String text, ImageIcon icon, String desc, Frame parentFrame,  PageEditorModel model) {
        
        super(text, icon);
        putValue(SHORT_DESCRIPTION, desc);
        this.model = null;
        this.parentFrame = null;
        initialColor = null;
        selectedColor = null;
        this.model = model;
        this.parentFrame = parentFrame;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        JComponent component = null;
        if (event.getSource() instanceof JComponent) component = (JComponent)event.getSource();
        ColorChooserDialog dialog = new ColorChooserDialog(parentFrame, "Select Text Outline Color", false, component);
        
        for (Box currentBox : model.getSelectionList()) {
        
            // After this loop initialColor holds the last text box's outline color; with no text
            // boxes it keeps its value from the previous invocation.
            if (currentBox instanceof TextBox) initialColor = ((TextBox)currentBox).getOutlineColor();
        }
        
        selectedColor = dialog.showDialog(initialColor);
        for (Box currentBox : model.getSelectionList()) {
        
            if (currentBox instanceof TextBox) {
        
                initialColor = ((TextBox)currentBox).getOutlineColor();
                // A null choice changes nothing, and boxes already at the chosen color are
                // skipped.
                if (selectedColor != null && !selectedColor.equals(initialColor)) ((TextBox)currentBox).setOutlineColor(selectedColor);
            }
        }
    }
 
    /**
     * Ignores every event, so nothing here enables the action after the constructor disables it.
     */
    public void propertyChange(PropertyChangeEvent event) {
        
    }
}
