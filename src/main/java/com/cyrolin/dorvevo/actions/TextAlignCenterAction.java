/*
 * Center-aligns the selected text boxes and keeps the action enabled only while the selection is
 * non-empty and made up entirely of TextBox objects. actionPerformed changes each selected text
 * box that is not already centered and passes the new alignment to the editor model.
 * propertyChange re-checks the editor model's selection list on each selection-size event.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.TextBox;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class TextAlignCenterAction extends AbstractAction
        implements PropertyChangeListener {
    private PageEditorModel model = null;

    public TextAlignCenterAction(String text, ImageIcon icon, String description, PageEditorModel editorModel) {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, description);
        model = editorModel;
        setEnabled(false);
    }

    /**
     * Non-text boxes and already-centered text boxes are skipped. If no box changes,
     * setModelTextAlignment is never called.
     */
    public void actionPerformed(ActionEvent e) {
        Iterator<Box> i = model.getSelectionList().iterator();
        while (i.hasNext()) {
            Box box = i.next();
            if (box instanceof TextBox) {
                HorizontalAlignment initialAlignment =
                    ((TextBox)box).getHorizontalAlignment();
                if (!initialAlignment.equals(HorizontalAlignment.Center)) {
                    ((TextBox)box).setHorizontalAlignment(HorizontalAlignment.Center);
                    model.setModelTextAlignment(HorizontalAlignment.Center);
                }
            }
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The old and new sizes are cast to Integer. For example, going from 0 to 2 with a text
        // box and a picture box enables the action, then disables it at the picture box. Going
        // from 3 to 0 disables it, and 0 to 0 matches no branch.
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")) {
            if (((Integer)event.getOldValue()).intValue() == 0 &&
                    ((Integer)event.getNewValue()).intValue() > 0) {
                // Enabled first and then cleared at the first non-TextBox; the scan reads the
                // model's current list, not the event.
                setEnabled(true);
                Iterator<Box> i = model.getSelectionList().iterator();
				Box box = null;
                while (i.hasNext()) {
                    box = i.next();
                    if (box instanceof TextBox) continue;
                    else {
                        setEnabled(false);
                        break;
                    }
                }
            }
            else if (((Integer)event.getOldValue()).intValue() > 0 &&
                    ((Integer)event.getNewValue()).intValue() == 0) {
                setEnabled(false);
            }
            else if (((Integer)event.getOldValue()).intValue() > 0 &&
                    ((Integer)event.getNewValue()).intValue() > 0) {
                // A selection that changes size while staying non-empty is re-checked the same
                // way, so adding a shape box disables the action.
                setEnabled(true);
                Iterator<Box> i = model.getSelectionList().iterator();
				Box box = null;
                while (i.hasNext()) {
                    box = i.next();
                    if (box instanceof TextBox) continue;
                    else {
                        setEnabled(false);
                        break;
                    }
                }
            }
        }
    }
}
