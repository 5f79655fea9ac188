/*
 * Sorts named resources alphabetically by name, ignoring case, with null resources placed after
 * all others.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.resources.NamedResource;

import java.util.Comparator;

public class NamedResourceComparator
implements Comparator<NamedResource>
{
	@Override
	public int compare(NamedResource first, NamedResource second)
	{
		int comparison = 0;

		if ((first != null) && (second != null))
		{
			// compareToIgnoreCase treats "alpha" and "Alpha" as equal and returns 0 for them.
			comparison = first.getName().compareToIgnoreCase(second.getName());
		}
		else if ((first != null) && (second == null))
		{
			comparison = -1;
		}
		else if ((first == null) && (second != null))
		{
			comparison = 1;
		}

		return comparison;
	}
}
