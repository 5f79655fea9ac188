/*
 * Matches boxes that sameBox reports as the same as the stored box, and a null stored box matches
 * nothing.
 */
package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.model.Box;

/**
 * Determines if two boxes are identical.
 * 
 * 
 */
public class IsSameBox implements Predicate<Box> {

	private final Box box;

	public IsSameBox(Box box) {
		this.box = box;
	}

	public boolean apply(Box other) {
		return box != null && box.sameBox(other);
	}
}
