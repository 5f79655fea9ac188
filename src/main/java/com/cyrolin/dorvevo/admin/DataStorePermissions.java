/*
 * Holds one user's flags for one data store: whether they are an adviser, and whether they may
 * import pictures, create tags or check out the store. The handle and user are null-checked at
 * construction and never change, while the four flags can be changed through setters. Equality and
 * hash code use only the handle and user, so two objects with the same pair but different flags
 * compare equal and share a hash code.
 */
package com.cyrolin.dorvevo.admin;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataStorePermissions
{
	private final DataStoreHandle handle;
	private final User user;
	private boolean isAdviser;
	private boolean canImportPictures;
	private boolean canCreateTags;
	private boolean canCheckOutDataStore;

	public DataStorePermissions(final DataStoreHandle     handle,
			                    final User                user,
			                    final boolean             isAdviser,
			                    final boolean             canImportPictures,
			                    final boolean             canCreateTags,
			                    final boolean             canCheckOutDataStore)
	{
		// Guava throws NullPointerException on a null argument, so the handle and user pair that
		// equals and hashCode depend on is never null.
		Preconditions.checkNotNull(handle);
		Preconditions.checkNotNull(user);

		this.handle = handle;
		this.user = user;
		this.isAdviser = isAdviser;
		this.canImportPictures = canImportPictures;
		this.canCreateTags = canCreateTags;
		this.canCheckOutDataStore = canCheckOutDataStore;
	}
	public DataStoreHandle getHandle()
	{
		return this.handle;
	}
	public User getUser()
	{
		return this.user;
	}
	public boolean getIsAdviser()
	{
		return this.isAdviser;
	}
	public void setAdviser(final boolean isAdviser)
	{
		this.isAdviser = isAdviser;
	}

	public boolean getCanImportPictures()
	{
		return this.canImportPictures;
	}
	public void setCanImportPictures(final boolean canImportPictures)
	{
		this.canImportPictures = canImportPictures;
	}

	public boolean getCanCreateTags()
	{
		return this.canCreateTags;
	}
	public void setCanCreateTags(final boolean canCreateTags)
	{
		this.canCreateTags = canCreateTags;
	}

	public boolean getCanCheckOutDataStore()
	{
		return this.canCheckOutDataStore;
	}
	public void setCanCheckOutDataStore(final boolean canCheckOutDataStore)
	{
		this.canCheckOutDataStore = canCheckOutDataStore;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The flags are left out so that an instance stays in the same hash bucket after its
		// setters change them, and the fields hashed match those compared in equals.
		final HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.handle);
		builder.append(this.user);
		return builder.toHashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other)
	{
		boolean equals = false;

		// An object of any other type yields false rather than an exception, and instanceof also
		// accepts subclasses of this class.
		if ((other != null) && (other instanceof DataStorePermissions))
		{
			final DataStorePermissions otherPermissions = (DataStorePermissions) other;
			final EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.handle, otherPermissions.handle);
			builder.append(this.user, otherPermissions.user);
			equals = builder.isEquals();
		}

		return equals;
	}
}
