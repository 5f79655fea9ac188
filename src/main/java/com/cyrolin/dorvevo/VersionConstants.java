/*
 * Holds integer version codes as constants in a class that cannot be instantiated; 0 marks an
 * unknown version and the rest run from 7 to 13.
 */
package com.cyrolin.dorvevo;

public class VersionConstants {
	
	// Private Constructor so this class can not be instantiated
	private VersionConstants() {}

	public static final int UNKNOWN_VERSION = 0;
	public static final int DORVEVO_SEVEN = 7;
	public static final int DORVEVO_EIGHT = 8;
	public static final int DORVEVO_NINE = 9;
	public static final int DORVEVO_TEN = 10;
	public static final int DORVEVO_ELEVEN = 11;
	public static final int DORVEVO_TWELVE = 12;
	public static final int DORVEVO_THIRTEEN = 13;
}
