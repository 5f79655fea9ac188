/*
 * Orders typefaces by case-sensitive name, so "Serif" sorts before "serif".
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.resources.Typeface;

import java.util.Comparator;

public class TypefaceComparator
implements Comparator<Typeface>
{

	@Override
	public int compare(final Typeface one, final Typeface two)
	{
		return one.getName().compareTo(two.getName());
	}
}
