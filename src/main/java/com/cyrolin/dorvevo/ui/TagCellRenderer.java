/*
 * Renders list entries as single labels of fixed width in the list's normal or selection colours.
 * Tag names and strings are shortened or padded to exactly 20 characters, and any other value
 * shows its toString. One label instance is reconfigured and returned for every cell.
 */
package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.resources.Tag;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

public class TagCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 5449734918851012220L;

	private static final int MAX_CHAR = 20;
	
	public TagCellRenderer() {
		setOpaque(true);
		setBorder(new EmptyBorder(1, 1, 1, 1));
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		if (value instanceof Tag) {
			String text = ((Tag) value).getName();
			
			// Commons Lang returns text of exactly 20 characters unchanged, and cuts longer text
			// to 17 characters plus "...". Shorter text gets spaces on the right, so "news" gains
			// 16 spaces and all entries come out 20 characters long.
			if (text.length() >= MAX_CHAR) {
				text = StringUtils.abbreviate(text, MAX_CHAR); 
			} else {
				text = StringUtils.rightPad(text, MAX_CHAR);
			}
			
			setText(text);
		} else if (value instanceof String) {
			String text = (String) value;
			
			if (text.length() >= MAX_CHAR) {
				text = StringUtils.abbreviate(text, MAX_CHAR); 
			} else {
				text = StringUtils.rightPad(text, MAX_CHAR);
			}
			
			setText(text);
		} else {
			// A null value is shown as a single space.
			setText((value != null) ? value.toString() : " ");
		}
		
		return this;
	}
}
