/*
 * Renders combo box or list entries by passing PrintColor values to the default renderer as their
 * string form, while any other value, such as a blank string entry, is passed through unchanged.
 */
package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.enumerations.PrintColor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 *
 * <p>Class: ColorListCellRenderer
 * <p>Description: DefaultListCellRenderer that will render a color
 * value.
 * <p>
 *
 */
public class ColorListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

        Object usedValue = value;

        // Values that are not PrintColor, including null, keep their original object.
        if (value instanceof PrintColor) {

            usedValue = ((PrintColor) value).toString();
        }

        // The default renderer supplies the selection and focus colours for the chosen text.
        return super.getListCellRendererComponent(list, usedValue,
                index, isSelected, cellHasFocus);
    }
}
