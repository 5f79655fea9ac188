/*
 * Orders boxes by ascending z, returning -1, 0 or 1 from explicit less-than and greater-than
 * tests.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.model.Box;

import java.util.Comparator;

public class BoxZOrderComparator implements Comparator<Box>
{

	@Override
	public int compare(Box one, Box two)
	{
		int comparison = 0;

		if (one.getZ() < two.getZ())
		{
			comparison = -1;
		}
		else if (one.getZ() > two.getZ())
		{
			comparison = 1;
		}

		return comparison;
	}

}
