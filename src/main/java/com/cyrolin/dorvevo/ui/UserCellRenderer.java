/*
 * Changes only the text shown for each list entry.
 */
package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.admin.User;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the user name of each account in a list.
 */
public class UserCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// User entries become their user name; any other value is passed through, and the parent
		// renderer supplies colours, focus and the text.
		Object text = (value instanceof User) ? ((User) value).getUsername() : value;
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
