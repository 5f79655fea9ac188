/*
 * Orders export statuses by ascending severity and places a null status before any non-null one.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.enumerations.ExportStatus;

import java.util.Comparator;

public class ExportStatusComparator implements Comparator<ExportStatus>
{

	@Override
	public int compare(final ExportStatus first, final ExportStatus second)
	{
		int comparison = 0;

		if ((first != null) && (second == null))
		{
			comparison = 1;
		}
		else if ((first == null) && (second != null))
		{
			comparison = -1;
		}
		else if (first != null)
		{
			// Only reached when both statuses are non-null, because the earlier branches handle
			// each null case. When both are null, the result stays 0.
			comparison = Integer.valueOf(first.getSeverity()).compareTo(Integer.valueOf(second.getSeverity()));
		}

		return comparison;
	}


}
