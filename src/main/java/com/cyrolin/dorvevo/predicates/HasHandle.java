package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

/**
 * Determines if a resource has a given handle.
 * 
 * @param <T>
 *            The resource type
 * 
 *
 */
public class HasHandle<T extends Resource> implements Predicate<T> {
	private final ResourceHandle handle;

	public HasHandle(ResourceHandle handle) {
		this.handle = Preconditions.checkNotNull(handle);
	}

	public boolean apply(T t) {
		// The handle is never null, so a resource whose handle is null does not match; a null
		// resource throws.
		return handle.equals(t.getHandle());
	}
}
