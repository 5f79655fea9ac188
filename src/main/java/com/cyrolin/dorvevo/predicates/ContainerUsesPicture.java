/*
 * Tests whether a box container refers to a given picture, either as its background or in any of
 * its contents. Each box is checked with BoxUsesPicture.
 */
package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;

/**
 * Determines if a box container references a given picture.
 * 
 *
 */
public class ContainerUsesPicture implements Predicate<BoxContainer> {
	private final Picture picture;

	public ContainerUsesPicture(Picture picture) {
		this.picture = Preconditions.checkNotNull(picture);
	}

	public boolean apply(BoxContainer container) {
		boolean usedOnBackground = picture.equals(container.getBackground());
		// Every matching box is counted rather than stopping at the first, and a container with no
		// contents counts zero and so gives false.
		boolean usedInContent = Iterables.size(Iterables.filter(container.getContents(), new BoxUsesPicture(picture))) > 0;

		return usedOnBackground || usedInContent;
	}
}
