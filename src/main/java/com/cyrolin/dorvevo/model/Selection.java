/*
 * Tracks the selected boxes without duplicates, along with a highlighter mode that starts at
 * Normal and can never be set to null.
 */
package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the current items selected by the user.
 * 
 */
public class Selection {

	private SelectionHighlighterMode mode = SelectionHighlighterMode.Normal;
	private final List<Box> selection = new LinkedList<Box>();

	public void select(Box box) {
		if (box == null) {
			throw new NullPointerException("The box argument can not be null.");
		}

		// contains uses equals, so a box equal to one already selected is ignored.
		if (!selection.contains(box)) {
			selection.add(box);
		}
	}

	public void deselect(Box box) {
		selection.remove(box);
	}

	public void clear() {
		selection.clear();
	}

	/**
	 * Returns a copy, so callers cannot change the selection through it.
	 */
	public List<Box> getSelection() {
		return new LinkedList<Box>(selection);
	}

	public SelectionHighlighterMode getSelectionMode() {
		return mode;
	}

	public void setSelectionMode(SelectionHighlighterMode mode) {
		if (mode == null) {
			throw new NullPointerException("The mode argument can not be null.");
		}
		this.mode = mode;
	}
}
