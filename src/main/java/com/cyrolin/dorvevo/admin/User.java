/*
 * Holds an account: a fixed row id and contact id, plus a username, password hash, given and
 * family names, an email address and three role flags that setters can change. copy and the copy
 * constructor build a new User with the same field values, sharing the same String and
 * InternetAddress references. Equality and hash code depend only on the row id, so two users with
 * the same id are equal whatever their other fields hold. Editing a user through its setters never
 * changes its hash code, so it stays in the same bucket of a hash-based collection.
 */
package com.cyrolin.dorvevo.admin;

import com.cyrolin.dorvevo.model.Copyable;

import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class User
implements Copyable
{
	/**
	 * id is a primitive int, while contactId is a boxed Integer and so can hold null.
	 */
	private final int id;
	private final Integer contactId;

	private String        username;
	private String        passwordHash;
	private String        givenName;
	private String        familyName;
	private InternetAddress
			              emailAddress;
	private boolean       isAdministrator;
	private boolean       isTechnicalSupport;
	private boolean       isProductionSupport;

	/**
	 * Both final fields must be assigned here, so this constructor uses -1 for the id and null for
	 * the contact id.
	 */
	@SuppressWarnings("unused")
	private User()
	{
		this.id = -1;
		this.contactId = null;
	}

	public User(final int           rowId,
			    final Integer       contactId,
		        final String        username,
                final String        passwordHash,
                final String        givenName,
                final String        familyName,
                final InternetAddress
                                    emailAddress,
                final boolean       isAdministrator,
                final boolean       isTechnicalSupport,
                final boolean       isProductionSupport)
	{
		// The rowId parameter becomes the id that equals and hashCode depend on.
		this.id = rowId;
		this.contactId = contactId;

		this.username = username;
		this.passwordHash = passwordHash;

		this.givenName = givenName;
		this.familyName = familyName;
		this.emailAddress = emailAddress;

		this.isAdministrator = isAdministrator;
		this.isTechnicalSupport = isTechnicalSupport;
		this.isProductionSupport = isProductionSupport;
	}
	/**
	 * Copies field by field, so the email address object is shared rather than duplicated, and a
	 * null argument throws NullPointerException at the first read.
	 */
	public User(final User other)
	{
		this.id = other.id;
		this.contactId = other.contactId;
		this.username = other.username;
		this.passwordHash = other.passwordHash;
		this.givenName = other.givenName;
		this.familyName = other.familyName;
		this.emailAddress = other.emailAddress;
		this.isAdministrator = other.isAdministrator;
		this.isTechnicalSupport = other.isTechnicalSupport;
		this.isProductionSupport = other.isProductionSupport;
	}

	@Override
	public User copy()
	{
		return new User(this);
	}

	/**
	 * Returns Integer although id is an int, so the value is autoboxed and is never null.
	 */
	public Integer getId()
	{
		return this.id;
	}
	public Integer getContactId()
	{
		return this.contactId;
	}

	public String getUsername()
	{
		return this.username;
	}
	public void setUsername(final String username)
	{
		this.username = username;
	}

	public String getPasswordHash()
	{
		return this.passwordHash;
	}
	public void setPasswordHash(final String passwordHash)
	{
		this.passwordHash = passwordHash;
	}

	public String getGivenName()
	{
		return this.givenName;
	}
	public void setGivenName(final String givenName)
	{
		this.givenName = givenName;
	}

	public String getFamilyName()
	{
		return this.familyName;
	}
	public void setFamilyName(final String familyName)
	{
		this.familyName = familyName;
	}

	public InternetAddress getEmailAddress()
	{
		return this.emailAddress;
	}
	public void setEmailAddress(final InternetAddress emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public boolean isAdministrator()
	{
		return this.isAdministrator;
	}
	public void setAdministrator(final boolean isAdministrator)
	{
		this.isAdministrator = isAdministrator;
	}

	public boolean isTechnicalSupport()
	{
		return this.isTechnicalSupport;
	}
	public void setTechnicalSupport(final boolean isTechnicalSupport)
	{
		this.isTechnicalSupport = isTechnicalSupport;
	}

	public boolean isProductionSupport()
	{
		return this.isProductionSupport;
	}
	public void setProductionSupport(final boolean isProductionSupport)
	{
		this.isProductionSupport = isProductionSupport;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.id);
		return builder.toHashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other)
	{
		boolean equals = false;

		// Because this uses instanceof, a subclass instance equals a User with the same id, and a
		// null argument fails the test and returns false.
		if ((other != null) && (other instanceof User))
		{
			equals = (this.id == ((User) other).id);
		}

		return equals;
	}
}
