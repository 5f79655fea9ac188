package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.resources.NamedResource;

/**
 * Determines if a named resource has a given name.
 * 
 * @param <T>
 *            Resource type parameter
 * 
 * 
 */
public class HasName<T extends NamedResource> implements Predicate<T> {

	/**
	 * The name
	 */
	private String name;

	/**
	 * Predicate for resource names.
	 * 
	 * @param name
	 *            Name
	 */
	public HasName(String name) {
		this.name = name;
	}

	public boolean apply(T t) {
		final String tn = t.getName();
		// The comparison allows nulls: a null name matches only resources whose name is also null.
		// A null resource throws.
		return (tn != null && tn.equals(name)) || (tn == null && name == null);
	}
}
