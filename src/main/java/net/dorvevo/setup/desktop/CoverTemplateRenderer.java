/*
 * Renders cover templates in a Swing list or combo box as the text of their page range rather than
 * their own string; any other value goes to the default renderer unchanged.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;

import com.google.common.collect.Range;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a cover template as the page range it is meant for, e.g. "24 - 48"; NONE (all counts)
 * shows "None".
 */
public class CoverTemplateRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object text = value;
		if (value instanceof CoverTemplate) {
			Range<Integer> range = ((CoverTemplate) value).getPageRange();
			// Both ends must be bounded, so a null range or an open one such as atLeast(24) shows
			// "None".
			text = (range != null && range.hasLowerBound() && range.hasUpperBound()) ? range.lowerEndpoint() + " - " + range.upperEndpoint() : "None";
		}
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
