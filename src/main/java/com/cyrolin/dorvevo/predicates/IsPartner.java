package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;

/**
 * Determines if a given page is a partner page of a primary page.
 * 
 *
 */
public class IsPartner implements Predicate<Page> {
	private final Page primary;

	public IsPartner(Page primary) {
		this.primary = primary;
	}

	public boolean apply(Page other) {
		final ResourceHandle pph = (primary != null) ? primary.getPartner() : null;
		final ResourceHandle oh = (other != null) ? other.getHandle() : null;

		// The primary's partner handle is compared with the other page's own handle. The result is
		// false if the primary, its partner, the other page or its handle is null.
		return pph != null && oh != null && pph.equals(oh);
	}
}
