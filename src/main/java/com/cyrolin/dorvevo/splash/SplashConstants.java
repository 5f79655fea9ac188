/*
 * Names the system properties shared by the splash package and the started program. The first
 * three are read as launch settings. PROGRAM_UPDATED_PROPERTY and UPDATE_MESSAGES_PROPERTY are set
 * by Splash.main only after an update, the latter holding colon-joined release notes.
 */
package com.cyrolin.dorvevo.splash;

/**
 * SplashConstants is a class whose individual fields define various constant
 * values which are used by other classes in the com.cyrolin.dorvevo.splash
 * package.
 */
public class SplashConstants {
	//Dynamic libraries path is the location from which the dynamic libraries will
	//be loaded during program bootstrapping
	public static final String DYNAMIC_LIBRARIES_PATH_PROPERTY = "jar.path";
	public static final String DYNAMIC_NATIVE_LIBRARIES_PATH_PROPERTY = "native.path";
	/**
	 * Updates run only when this property is exactly "true", ignoring case.
	 */
	public static final String ENABLE_AUTOMATIC_UPDATES_PROPERTY = "enable-update";
	
	public static final String CURRENT_VERSION_PROPERTY = "com.cyrolin.dorvevo.currentversion";
	public static final String MINIMUM_VERSION_PROPERTY = "com.cyrolin.dorvevo.minimumversion";
	public static final String PROGRAM_UPDATED_PROPERTY = "com.cyrolin.dorvevo.programupdated";
	public static final String UPDATE_MESSAGES_PROPERTY = "com.cyrolin.dorvevo.releasenotes";
	
	
	/**
	 * The private constructor stops the class from being instantiated.
	 */
	private SplashConstants() {}
}
