/*
 * Swing action that lets the user pick a text color for the selected text boxes, and applies it
 * only where the text is large enough for that color. When invoked, it scans the model's selection
 * for a shared color to preselect and for the smallest text size. It then opens a color chooser
 * and records the choice in both the model and storedColor. Finally it sets the color on each text
 * box whose color differs. Selection-size events enable the action only when the selection is
 * non-empty and holds nothing but text boxes.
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
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class FontColorAction extends AbstractAction implements PropertyChangeListener {
    
    private PageEditorModel model;
    private Frame parentFrame;
    /**
     * Last color returned by the dialog, which may be null (the apply loop checks for that);
     * getCurrentColor returns it.
     */
    private PrintColor storedColor;
    
    public FontColorAction(String text, ImageIcon icon, String desc, Frame parentFrame, PageEditorModel model) {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, desc);
        this.model = null;
        this.parentFrame = null;
        this.storedColor = null;
        this.model = model;
        this.parentFrame = parentFrame;
        // Starts disabled; propertyChange enables it once a suitable selection exists.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        
        JComponent component = null;
        // Only a component source is handed to the dialog; any other source leaves it null.
        if (event.getSource() instanceof JComponent) component = (JComponent)event.getSource();
        ColorChooserDialog dialog = new ColorChooserDialog(parentFrame, "Select Text Color", false, component);
        Float minTextSize = null;
        PrintColor tempColor = null;
        PrintColor initialColor = null;
        boolean colorsDiffer = false;
        
        for (Box currentBox : model.getSelectionList()) {
        
            if (currentBox instanceof TextBox) {
                
                tempColor = ((TextBox)currentBox).getTextColor();
                // colorsDiffer keeps initialColor null once two text boxes disagree, so a later
                // box cannot set it again; for example Black, Red, Black ends with initialColor
                // null.
                if (initialColor == null && !colorsDiffer) {
                    initialColor = tempColor;
                }
                else if (initialColor != null && !initialColor.equals(tempColor)) {
                    
                    initialColor = null;
                    colorsDiffer = true;
                }
                // Tracks the smallest size among the selected text boxes: sizes 10, 6 and 18 give
                // 6.
                if (minTextSize == null) minTextSize = ((TextBox)currentBox).getTextSize();
                else if (((TextBox)currentBox).getTextSize() < minTextSize) minTextSize = ((TextBox)currentBox).getTextSize();
            }
        }
        
        // A null initialColor, from mixed colors or no text boxes, is passed to the dialog as its
        // starting color.
        PrintColor selectedColor = dialog.showDialog(initialColor);
        storedColor = selectedColor;
        // The model and storedColor take the choice before the per-box size checks, so they hold
        // it even when those checks block it on some boxes.
        model.setModelFontColor(selectedColor);
        Iterator<Box> iterator = model.getSelectionList().iterator();
        while (iterator.hasNext()) {
            
            Box currentBox = iterator.next();
            if (currentBox instanceof TextBox) {
        
                initialColor = ((TextBox)currentBox).getTextColor();
                // The size limit uses the smallest size in the whole selection, so one small box
                // blocks the color for every box. For example, with minTextSize 10, Red meets none
                // of the three clauses and nothing changes, while White passes the second clause.
                if (selectedColor != null && !selectedColor.equals(initialColor)) {
                    
                    // Black is allowed at any size, white from 8pt, other colors from 14pt.
                    if ((minTextSize < 8f && selectedColor.equals(PrintColor.Black)) || 
                            (minTextSize >= 8f && minTextSize < 14f && (selectedColor.equals(PrintColor.Black) || selectedColor.equals(PrintColor.White))) ||
                                minTextSize >= 14f) {
                        ((TextBox)currentBox).setTextColor(selectedColor);
                    }
                }
            }
        }
    }
    
    public PrintColor getCurrentColor() {
        return storedColor;
    }
 
    public void propertyChange(PropertyChangeEvent event) {
        
        // Only the selection-size property is handled; its old and new values are selection counts
        // as Integers.
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")) {
            
            if (((Integer)event.getOldValue()).intValue() == 0 && ((Integer)event.getNewValue()).intValue() > 0) {
                
                // Enabled first, then cleared at the first non-text box, so a mixed selection
                // leaves the action disabled.
                setEnabled(true);
                Iterator<Box> iterator = model.getSelectionList().iterator();
                while (iterator.hasNext()) {
                    
                    Box currentBox = iterator.next();
                    if (!(currentBox instanceof TextBox)) {
                        
                        setEnabled(false);
                        break;
                    }
                }
            }
            else if (((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() == 0) {
                setEnabled(false);
            }
            else if (((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() > 0) {
                
                // Same check as the first branch, for a change between two non-empty selection
                // sizes.
                setEnabled(true);
                Iterator<Box> iterator = model.getSelectionList().iterator();
                while (iterator.hasNext()) {
                    
                    Box currentBox = iterator.next();
                    if (!(currentBox instanceof TextBox)) {
                        
                        setEnabled(false);
                        break;
                    }
                }
            }
        }
    }
}
