/*
 * Orders box renderers by the z value of the box each one wraps, lowest first. Equal z values
 * compare as 0.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.render.print.BoxRenderer;

import java.util.Comparator;

public class BoxRendererZOrderComparator
implements Comparator<BoxRenderer>
{
	@Override
	public int compare(final BoxRenderer one, final BoxRenderer two)
	{
		int comparison = 0;
		// Neither the renderers nor their boxes are null-checked before use.
		final Box boxOne = one.getBox();
		final Box boxTwo = two.getBox();

		if (boxOne.getZ() < boxTwo.getZ())
		{
			comparison = -1;
		}
		else if (boxOne.getZ() > boxTwo.getZ())
		{
			comparison = 1;
		}

		return comparison;
	}

}
