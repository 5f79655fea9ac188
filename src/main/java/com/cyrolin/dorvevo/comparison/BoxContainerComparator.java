/*
 * Orders box containers so that a Cover sorts before a Page and pages sort by ascending number.
 * Null containers are placed after all non-null ones.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;

import java.util.Comparator;

public class BoxContainerComparator implements Comparator<BoxContainer>
{
	@Override
	public int compare(final BoxContainer first,
			           final BoxContainer second)
	{
		int comparison = 0;

		if ((first != null) && (second != null))
		{
			final Class<?>firstType = first.getClass();
			final Class<?>secondType = second.getClass();

			// Only the exact Cover and Page classes are recognised, so any other pair, including
			// two covers, leaves the comparison at 0.
			if (Cover.class.equals(firstType) && Page.class.equals(secondType))
			{
				comparison = -1;
			}
			else if (Page.class.equals(firstType) && Cover.class.equals(secondType))
			{
				comparison = 1;
			}
			else if (Page.class.equals(firstType) && Page.class.equals(secondType))
			{
				// The sign of the difference gives the order; for example, page 3 against page 7
				// yields -4, so page 3 comes first.
				comparison = ((Page) first).getNumber() - ((Page) second).getNumber();
			}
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
