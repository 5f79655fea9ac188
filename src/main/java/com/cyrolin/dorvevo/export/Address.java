/*
 * Value object for one postal address, tagged with its address type. Both equals and hashCode use
 * all five fields, so addresses work as keys in hash-based collections.
 */
package com.cyrolin.dorvevo.export;

import com.cyrolin.dorvevo.enumerations.AddressType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A postal address of a given type. Immutable; equal when every field matches.
 */
public class Address
{
	private final AddressType addressType;
	private final String address;
	private final String city;
	private final String state;
	private final String zip;

	public Address(AddressType addressType, String address, String city, String state, String zip)
	{
		this.addressType = addressType;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
	}

	public AddressType getAddressType()
	{
		return addressType;
	}

	public String getAddress()
	{
		return address;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getZip()
	{
		return zip;
	}

	@Override
	public boolean equals(Object obj)
	{
		// instanceof also rejects null. Any field may be null, because EqualsBuilder treats two
		// nulls as equal, and a subclass instance can equal an Address.
		if (!(obj instanceof Address))
			return false;
		Address a = (Address) obj;
		return new EqualsBuilder().append(addressType, a.addressType).append(address, a.address)
				.append(city, a.city).append(state, a.state).append(zip, a.zip).isEquals();
	}

	@Override
	public int hashCode()
	{
		// Appends the same fields as equals, so equal addresses always share a hash code.
		return new HashCodeBuilder().append(addressType).append(address).append(city).append(state).append(zip)
				.toHashCode();
	}
}
