package net.dorvevo.submission;

import com.google.common.collect.Ordering;
import com.cyrolin.dorvevo.resources.ExportProperties;

/**
 * The <code>ExportPropertiesByCreationDate</code> class is responsible
 * for comparing exports by the date of their creation.
 * 
 */
public class ExportPropertiesByCreationDate extends Ordering<ExportProperties> {
	
	/**
	 * Ascending, oldest first; both exports and their creation dates must be non-null.
	 */
	@Override
	public int compare(ExportProperties left, ExportProperties right) {
		return left.getCreated().compareTo(right.getCreated());
	}
	
}
