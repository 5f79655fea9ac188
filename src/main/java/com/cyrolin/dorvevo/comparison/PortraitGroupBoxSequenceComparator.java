/*
 * Orders portrait group boxes by ascending sequence number, with null boxes after all non-null
 * ones. Equal sequence numbers give 0.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.model.PortraitGroupBox;

import java.util.Comparator;

public class PortraitGroupBoxSequenceComparator implements Comparator<PortraitGroupBox>
{

	@Override
	public int compare(final PortraitGroupBox first,
			           final PortraitGroupBox second)
	{
		int comparison = 0;

		if ((first != null) && (second != null))
		{
			// Explicit less-than and greater-than tests return only -1, 0 or 1, never a difference
			// of sequence numbers.
			if (first.getSequenceNumber() < second.getSequenceNumber())
			{
				comparison = -1;
			}
			else if (first.getSequenceNumber() > second.getSequenceNumber())
			{
				comparison = 1;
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
