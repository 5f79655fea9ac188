/*
 * Drives a font size combo box for the selected text boxes, offering only sizes that the
 * selection's text colors permit. On each selection-size change it rebuilds the combo list from a
 * limit index and preselects the size shared by all text boxes, or the blank entry when sizes
 * differ. It disables the combo when the selection is empty or contains a non-text box. On a
 * choice it computes the minimum size allowed by the colors, resizes each text box that differs
 * and meets it, and otherwise resets the combo to the box's own size. currentFontSize and the
 * model's text size record the result.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.TextBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JComboBox;

public class FontSizeAction implements ActionListener, PropertyChangeListener {
    
    private PageEditorModel model;
    private JComboBox fontSizeCombo;
    /**
     * Last size applied, reset to 0 on each selection change so the first choice for a new
     * selection always passes the inequality check.
     */
    private int currentFontSize;
    
    /**
     * Candidate sizes in points; the leading null is the blank entry selected when sizes are mixed
     * or the combo is disabled.
     */
    public static final Integer[] fontSizeComboBoxItems = new Integer[] { null,
                                                                          Integer.valueOf(6),
                                                                          Integer.valueOf(8),
                                                                          Integer.valueOf(9),
                                                                          Integer.valueOf(10),
                                                                          Integer.valueOf(11),
                                                                          Integer.valueOf(12),
                                                                          Integer.valueOf(14),
                                                                          Integer.valueOf(16),
                                                                          Integer.valueOf(18),
                                                                          Integer.valueOf(20),
                                                                          Integer.valueOf(22),
                                                                          Integer.valueOf(24),
                                                                          Integer.valueOf(26),
                                                                          Integer.valueOf(28),
                                                                          Integer.valueOf(30),
                                                                          Integer.valueOf(32),
                                                                          Integer.valueOf(34),
                                                                          Integer.valueOf(36),
                                                                          Integer.valueOf(38),
                                                                          Integer.valueOf(40),
                                                                          Integer.valueOf(48),
                                                                          Integer.valueOf(56),
                                                                          Integer.valueOf(60),                                                                       
                                                                          Integer.valueOf(72),
                                                                          Integer.valueOf(108),
                                                                          Integer.valueOf(144) };
    
    // Indexes into fontSizeComboBoxItems of the smallest size allowed for white (8pt) and colored (14pt) text.
    private static final Integer whiteTextLimitIndex = 2;
    private static final Integer colorTextLimitIndex = 7;
    
    public FontSizeAction(PageEditorModel model, JComboBox comboBox) {
        
        this.model = null;
        fontSizeCombo = null;
        currentFontSize = 0;
        this.model = model;
        fontSizeCombo = comboBox;
        // The combo stays disabled until propertyChange sees a usable selection.
        comboBox.setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        
        JComboBox comboBox = null;
        if (event.getSource() instanceof JComboBox) comboBox = (JComboBox)event.getSource();
        // Minimum size the selection's colors allow: 6 for black only, 8 if any text is white, 14
        // if any other color appears, whichever is highest.
        Float minTextSizeAllowed = new Float(6f);
        for (Box currentBox : model.getSelectionList()) {
            
            if (currentBox instanceof TextBox) {
            
                TextBox textBox = (TextBox)currentBox;
                if (textBox.getTextColor().equals(PrintColor.White)) {
                    if (minTextSizeAllowed < 8f) minTextSizeAllowed = 8f;
                }
                else if (!textBox.getTextColor().equals(PrintColor.Black) && minTextSizeAllowed < 14f) minTextSizeAllowed = 14f;
            }
        }
        
        // Only an Integer item is applied, so choosing the blank null entry does nothing.
        if (comboBox.getSelectedItem() instanceof Integer) {
        
            float selectedFontSize = ((Integer)comboBox.getSelectedItem()).intValue();
            // currentFontSize holds the last size applied to the current selection, so choosing
            // the same size again does nothing.
            if (selectedFontSize != currentFontSize) {
                
                for (Box currentBox : model.getSelectionList()) {
                    
                    if (currentBox instanceof TextBox) {
                        
                        float initialSize = ((TextBox)currentBox).getTextSize();
                        // A box is resized only if the new size differs from its own and meets the
                        // color limit. Otherwise the combo is reset to that box's size and
                        // selectedFontSize becomes it, so later boxes are compared to that size
                        // instead. For example, red boxes at 16 and 20 with a choice of 10: 10 is
                        // below 14, so the choice reverts to 16 and the second box is then set to
                        // 16.
                        if (initialSize != selectedFontSize && selectedFontSize >= minTextSizeAllowed) {
                            
                            ((TextBox)currentBox).setTextSize(selectedFontSize);
                        }
                        else {
                            
                            fontSizeCombo.setSelectedItem(Integer.valueOf((int) initialSize));
                            selectedFontSize = initialSize;
                        }
                    }
                }
                // Stores the last size applied or reverted to, truncated to an int, and passes it
                // to the model.
                currentFontSize = (int)selectedFontSize;
                model.setModelTextSize(currentFontSize);
            }

        }
    }
 
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")) {
            
            // Reset so any size chosen for the new selection counts as a change.
            currentFontSize = 0;
            if (((Integer)event.getOldValue()).intValue() == 0 && ((Integer)event.getNewValue()).intValue() > 0) {
                
                fontSizeCombo.setEnabled(true);
                // The list is rebuilt with the null entry first, then the sizes from
                // getFontSizeLimit onward, so sizes below the color minimum are not offered.
                fontSizeCombo.removeAllItems();
                fontSizeCombo.addItem(null);
                for (int index = getFontSizeLimit(); index < fontSizeComboBoxItems.length; index++) {
                    fontSizeCombo.addItem(fontSizeComboBoxItems[index]);
                }
                Float initialSize = getInitialSize();
                Integer size = initialSize != null ? Integer.valueOf(initialSize.intValue()) : null;
                // Preselects the shared size, or the blank entry when the text boxes' sizes
                // differ.
                fontSizeCombo.setSelectedItem(initialSize == null ? null : size);
                Iterator<Box> iterator = model.getSelectionList().iterator();
                while (iterator.hasNext()) {
                    
                    Box currentBox = iterator.next();
                    // A non-text box disables the combo and clears its selection.
                    if (!(currentBox instanceof TextBox)) {
                        
                        fontSizeCombo.setEnabled(false);
                        fontSizeCombo.setSelectedItem(null);
                        break;
                    }
                }
            }
            else if (((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() == 0) {
                
                fontSizeCombo.setEnabled(false);
                fontSizeCombo.setSelectedItem(null);
            }
            else if (((Integer)event.getOldValue()).intValue() > 0 && ((Integer)event.getNewValue()).intValue() > 0) {
                
                // Same rebuild as the first branch, for a change between two non-empty selection
                // sizes.
                fontSizeCombo.setEnabled(true);
                fontSizeCombo.removeAllItems();
                fontSizeCombo.addItem(null);
                for (int index = getFontSizeLimit(); index < fontSizeComboBoxItems.length; index++) {
                    fontSizeCombo.addItem(fontSizeComboBoxItems[index]);
                }
                Float initialSize = getInitialSize();
                Integer size = initialSize != null ? Integer.valueOf(initialSize.intValue()) : null;
                fontSizeCombo.setSelectedItem(initialSize == null ? null : size);
                Iterator<Box> iterator = model.getSelectionList().iterator();
                while (iterator.hasNext()) {
                    
                    Box currentBox = iterator.next();
                    if (!(currentBox instanceof TextBox)) {
                        
                        fontSizeCombo.setEnabled(false);
                        fontSizeCombo.setSelectedItem(null);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returns the size shared by all selected text boxes, or null when two differ or there are no
     * text boxes; non-text boxes are skipped. Sizes are compared as Float objects with equals.
     */
    private Float getInitialSize() {
        
        Float tempSize = null;
        Float initialSize = null;
        for (Box currentBox : model.getSelectionList()) {
            
            if (!(currentBox instanceof TextBox)) continue;
            tempSize = ((TextBox)currentBox).getTextSize();
            if (initialSize == null) initialSize = tempSize;
            else if (initialSize != null && !initialSize.equals(tempSize)) {
                
                initialSize = null;
                break;
            }
        }
        return initialSize;
    }
    
    /**
     * Returns the index in fontSizeComboBoxItems where the offered sizes begin: 0 for black-only
     * text, whiteTextLimitIndex if any text is white, and colorTextLimitIndex as soon as another
     * color is seen. The scan stops there because no limit is higher. For example, black and white
     * boxes give 2, so the list starts at 8.
     */
    private Integer getFontSizeLimit() {
        
        Integer currentLimit = 0;
        for (Box currentBox : model.getSelectionList()) {
            
            if (!(currentBox instanceof TextBox)) continue;
            PrintColor currColor = ((TextBox)currentBox).getTextColor();
            if (currColor.equals(PrintColor.White)) currentLimit = whiteTextLimitIndex.intValue() > currentLimit.intValue() ? whiteTextLimitIndex : currentLimit;
            else if (!currColor.equals(PrintColor.Black)) {
                
                currentLimit = colorTextLimitIndex;
                break;
            }
        }
        return currentLimit;
    }
}
