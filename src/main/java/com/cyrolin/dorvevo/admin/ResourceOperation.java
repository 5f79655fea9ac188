/*
 * Records one update applied to resources: the operation kind, when it happened, a primary and a
 * secondary resource, and the session that made it. Every field is final and set only by the
 * constructor.
 */
package com.cyrolin.dorvevo.admin;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.DataStoreUpdate;

import java.util.Date;

public class ResourceOperation
{
	private final DataStoreUpdate.UpdateOperation operation;
	private final Date            timestamp;
	private final Resource        primary;
	private final Resource        secondary;
	private final Session         session;

	public ResourceOperation(final DataStoreUpdate.UpdateOperation  operation,
			                 final Date             timestamp,
			                 final Resource         primary,
			                 final Resource         secondary,
			                 final Session          session)
	{
		// No argument is checked, so any of these fields may hold null.
		this.operation = operation;
		this.timestamp = timestamp;
		this.primary = primary;
		this.secondary = secondary;
		this.session = session;
	}

}
