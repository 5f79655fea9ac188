/*
 * Sorts people by last name and then by first name using a US-locale collator. Ties are broken by
 * the handle UUID, so distinct people with identical names still get a fixed order.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.resources.Person;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PersonComparator
implements Comparator<Person>
{
	/**
	 * The collator is created once for each comparator and reused by every compare call.
	 */
	private final Collator collator = Collator.getInstance(Locale.US);

	@Override
	public int compare(final Person person1, final Person person2)
	{
		int comparison = this.collator.compare(person1.getLastName(), person2.getLastName());
		if (comparison == 0)
		{
			comparison = this.collator.compare(person1.getFirstName(), person2.getFirstName());
			if (comparison == 0)
			{
				comparison = person1.getHandle().getUUID().compareTo(person2.getHandle().getUUID());
			}
		}

		return comparison;
	}

}
