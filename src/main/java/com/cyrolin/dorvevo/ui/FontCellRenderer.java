/*
 * Renders list cells with one JLabel that is set up again for every cell.
 */
package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.resources.Typeface;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Shows the name of a typeface; null (a mixed selection) is shown as a single space.
 */
public class FontCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	public FontCellRenderer() {
		setOpaque(true);
		setBorder(new EmptyBorder(1, 1, 1, 1));
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The same label is reused for every cell, so both colours are set on every call and not
		// only when they change.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		if (value instanceof Typeface) {
			setText(((Typeface) value).getName());
		} else {
			// A single space instead of empty text keeps a null entry one full line tall.
			setText((value != null) ? value.toString() : " ");
		}

		return this;
	}
}
