/*
 * Value object holding a contact's title, name, work and cell phones and email address. Nothing
 * changes after construction, and equality and hashing cover every field.
 */
package com.cyrolin.dorvevo.export;

import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A person to reach about an order. Immutable; equal when every field matches.
 */
public class Contact
{
	private final String title;
	private final String name;
	private final String workPhone;
	private final String cellPhone;
	private final InternetAddress emailAddress;

	public Contact(String title, String name, String workPhone, String cellPhone, InternetAddress emailAddress)
	{
		this.title = title;
		this.name = name;
		this.workPhone = workPhone;
		this.cellPhone = cellPhone;
		this.emailAddress = emailAddress;
	}

	public String getTitle()
	{
		return title;
	}

	public String getName()
	{
		return name;
	}

	public String getWorkPhone()
	{
		return workPhone;
	}

	public String getCellPhone()
	{
		return cellPhone;
	}

	public InternetAddress getEmailAddress()
	{
		return emailAddress;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Contact))
			return false;
		Contact c = (Contact) obj;
		// Any field may be null. The email comparison is delegated to InternetAddress's own
		// equals, so two contacts match only when that method says their addresses do.
		return new EqualsBuilder().append(title, c.title).append(name, c.name).append(workPhone, c.workPhone)
				.append(cellPhone, c.cellPhone).append(emailAddress, c.emailAddress).isEquals();
	}

	@Override
	public int hashCode()
	{
		// Uses exactly the fields compared in equals, which keeps the hash consistent with
		// equality; the email contributes its own hashCode.
		return new HashCodeBuilder().append(title).append(name).append(workPhone).append(cellPhone)
				.append(emailAddress).toHashCode();
	}
}
