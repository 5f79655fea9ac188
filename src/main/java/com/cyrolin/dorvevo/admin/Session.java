/*
 * Describes one user's session on a data store, identified by a UUID, with a fixed start time and
 * a last-activity time that the setter replaces. The id, handle, user and start date are final, so
 * only lastActivity changes after construction.
 */
package com.cyrolin.dorvevo.admin;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.Date;
import java.util.UUID;

public class Session
{
	private final UUID  id;
	private final DataStoreHandle handle;
	private final User  user;
	private final Date  started;
	private Date        lastActivity;

	public Session(final UUID             id,
			       final DataStoreHandle  handle,
			       final User             user,
			       final Date             started,
			       final Date             lastActivity)
	{
		// No argument is checked, so any getter may return null.
		this.id = id;
		this.handle = handle;
		this.user = user;
		this.started = started;
		this.lastActivity = lastActivity;
	}
	public UUID getId()
	{
		return this.id;
	}
	public DataStoreHandle getHandle()
	{
		return this.handle;
	}
	public User getUser()
	{
		return this.user;
	}
	public Date getStarted()
	{
		return this.started;
	}
	public Date getLastActivity()
	{
		return this.lastActivity;
	}
	public void setLastActivity(final Date lastActivity)
	{
		this.lastActivity = lastActivity;
	}

}
