/*
 * Value object describing a school: its name, postal address, phone and fax, enrollment and last
 * day of school. Equality compares every field, including the nested Address through that class's
 * field-by-field equals, and hashCode combines the same fields.
 */
package com.cyrolin.dorvevo.export;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The school a book is ordered for. Equal when every field matches.
 */
public class School
{
	private final String name;
	private final Address address;
	private final String phoneNumber;
	private final String faxNumber;
	/**
	 * Boxed, so an enrollment can be absent (null); a school with a null enrollment then equals
	 * only another school whose enrollment is also null.
	 */
	private final Integer enrollment;
	private final Date lastDayOfSchool;

	public School(String name, Address address, String phoneNumber, String faxNumber, Integer enrollment,
			Date lastDayOfSchool)
	{
		this.name = name;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.faxNumber = faxNumber;
		this.enrollment = enrollment;
		this.lastDayOfSchool = lastDayOfSchool;
	}

	public String getName()
	{
		return name;
	}

	public Address getAddress()
	{
		return address;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public String getFaxNumber()
	{
		return faxNumber;
	}

	public Integer getEnrollment()
	{
		return enrollment;
	}

	public Date getLastDayOfSchool()
	{
		return lastDayOfSchool;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof School))
			return false;
		School s = (School) obj;
		// Two schools whose addresses were built separately but hold the same values still match
		// here, because Address.equals compares field values rather than identity.
		return new EqualsBuilder().append(name, s.name).append(address, s.address)
				.append(phoneNumber, s.phoneNumber).append(faxNumber, s.faxNumber)
				.append(enrollment, s.enrollment).append(lastDayOfSchool, s.lastDayOfSchool).isEquals();
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields in the same order as equals, so equal schools hash alike.
		return new HashCodeBuilder().append(name).append(address).append(phoneNumber).append(faxNumber)
				.append(enrollment).append(lastDayOfSchool).toHashCode();
	}
}
