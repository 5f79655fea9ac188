/*
 * Orders pages by ascending number and places null pages last.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.resources.Page;

import java.util.Comparator;

public class PageNumberComparator
implements Comparator<Page>
{

	@Override
	public int compare(final Page first, final Page second)
	{
		int comparison = 0;

		if ((first != null) && (second != null))
		{
			// The sign of the difference gives the order; for example, page 10 against page 2
			// gives 8, so page 2 sorts first.
			comparison = first.getNumber() - second.getNumber();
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
