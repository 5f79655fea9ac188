package net.dorvevo.submission;

import com.cyrolin.dorvevo.storage.DataStore;

import java.util.Calendar;

/**
 * The <code>ExportCodes</code> class will generate a code to identify
 * a given export of a book, built from the book name's first letter and the
 * current day of week and time.
 * 
 */
public class ExportCodes {
	
	/**
	 * Fields are joined without padding, so a book named Atlas on day 3 at 9:05:07 gives A3957. A
	 * null name uses the prefix N.
	 */
	public static String createExportCode(DataStore store) {
		String name = store.getHandle().getName();
		Calendar calendar = Calendar.getInstance();
		String prefix = (name != null ? name.substring(0, 1) : "N");
		return prefix + calendar.get(Calendar.DAY_OF_WEEK) + calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);
	}
	
}
