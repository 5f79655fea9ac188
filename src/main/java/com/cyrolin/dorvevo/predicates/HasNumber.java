package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.resources.Page;

/**
 * Determines if a page has a given number.
 *
 */
public class HasNumber implements Predicate<Page> {
	private final int number;

	public HasNumber(int number) {
		this.number = number;
	}

	public boolean apply(Page page) {
		// A null page yields false instead of throwing.
		return page != null && page.getNumber() == number;
	}
}
