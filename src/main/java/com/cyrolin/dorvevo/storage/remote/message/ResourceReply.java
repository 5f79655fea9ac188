/*
 * Base for replies that carry one resource.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

public abstract class ResourceReply extends Reply {

	private final Resource resource;

	protected ResourceReply(String operation, Resource resource) {

		super(operation);

		this.resource = resource;
	}

	/**
	 * Calls getClass on the resource, so a null resource throws NullPointerException here rather
	 * than in the constructor.
	 */
	public Class<?> getType() {
		return resource.getClass();
	}

	public Resource getResource() {
		return resource;
	}
}
