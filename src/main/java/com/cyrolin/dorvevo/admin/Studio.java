/*
 * Studio record with a fixed integer id, plus a name and a second integer id that can both change.
 * copy builds a new Studio from the same three values.
 */
package com.cyrolin.dorvevo.admin;

import com.cyrolin.dorvevo.model.Copyable;

import org.apache.commons.lang.builder.EqualsBuilder;

public class Studio
implements Copyable
{
	private final int id;
	private String name;
	private int fileMakerId;

	/**
	 * A final field must be assigned in every constructor, so this one sets id to -1, leaving name
	 * null and fileMakerId at zero.
	 */
	@SuppressWarnings("unused")
	private Studio()
	{
		this.id = -1;
	}
	public Studio(final int     id,
			      final String  name,
			      final int     fileMakerId)
	{
		this.id = id;
		this.name = name;
		this.fileMakerId = fileMakerId;
	}
	@Override
	public Studio copy()
	{
		return new Studio(this.id,
						  this.name,
						  this.fileMakerId);
	}
	public int getId()
	{
		return this.id;
	}
	public String getName()
	{
		return this.name;
	}
	public void setName(final String name)
	{
		this.name = name;
	}
	public int getFileMakerId()
	{
		return this.fileMakerId;
	}
	public void setFileMakerId(final int fileMakerId)
	{
		this.fileMakerId = fileMakerId;
	}
	@Override
	public boolean equals(final Object object)
	{
		if (object == null)
		{
			return false;
		}

		if (object == this)
		{
			return true;
		}

		// Comparing exact classes rejects subclasses, which keeps equals symmetric. All three
		// fields must match, while hashCode uses only id, which equal studios always share.
		if (!Studio.class.equals(object.getClass()))
		{
			return false;
		}

		final Studio other = (Studio) object;

		return new EqualsBuilder().append(this.id, other.id)
							      .append(this.name, other.name)
							      .append(this.fileMakerId, other.fileMakerId)
								  .isEquals();
	}
	@Override
	public int hashCode()
	{
		// Based on the fixed id only, so it agrees with equals and stays stable when name or
		// fileMakerId change.
		return this.id;
	}

}
