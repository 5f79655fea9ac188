/*
 * Pairs one resource handle and one user with a single changeable flag for whether that user may
 * edit that resource. It does not override equals or hashCode, so two instances match only when
 * they are the same object.
 */
package com.cyrolin.dorvevo.admin;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ResourceHandle;

public class ResourcePermissions
{
	private final ResourceHandle handle;
	private final User user;
	private boolean allowEditing;

	public ResourcePermissions(final ResourceHandle  handle,
			                   final User            user,
			                   final boolean         allowEditing)
	{
		// Both identity fields are null-checked through Guava and are final, so only allowEditing
		// can change after construction.
		this.handle = Preconditions.checkNotNull(handle);
		this.user = Preconditions.checkNotNull(user);
		this.allowEditing = allowEditing;
	}
	public ResourceHandle getHandle()
	{
		return this.handle;
	}
	public User getUser()
	{
		return this.user;
	}
	public boolean getAllowEditing()
	{
		return this.allowEditing;
	}
	public void setAllowEditing(final boolean allowEditing)
	{
		this.allowEditing = allowEditing;
	}
}
