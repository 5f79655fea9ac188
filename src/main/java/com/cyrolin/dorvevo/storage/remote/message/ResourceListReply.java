/*
 * Base for replies that return a list of resources together with their class.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.List;

public abstract class ResourceListReply extends Reply {

	private final Class<? extends Resource> type;
	
	private final List<? extends Resource> resources;
	
	protected ResourceListReply(String operation, Class<? extends Resource> type, List<? extends Resource> resources) {
		
		super(operation);
	
		// The class is passed in rather than read from the list, so it is known even when the list
		// is empty.
		this.type = type;
		
		this.resources = resources;
	}

	public Class<? extends Resource> getType() {
		return type;
	}
	
	public List<? extends Resource> getResources() {
		return resources;
	}
}
