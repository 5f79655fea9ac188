package com.cyrolin.dorvevo.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Accesses the various settings that define how the application runs.
 */
public class ApplicationSettings {
	private static final String USER_DIRECTORY_NAME = "DorveVo";
	private static final String USER_LOGGING_DIRECTORY_NAME = "Logs";
	private static final String USER_CACHE_DIRECTORY_NAME = "Caches";
	private static final String USER_SETTINGS_DIRECTORY_NAME = "Settings";
	private static final String SESSION_FILE_NAME = "session.uuid";

	private static final String SESSION_ID_PROPERTY = "SessionID";
	
	private final ApplicationProperties appProperties;
	private final UUID sessionId;
	
	private Logger logger = Logger.getLogger(ApplicationSettings.class
			.getName());

	/**
	 * Creates a new instance of {@link ApplicationSettings} backed by the given
	 * application properties and loads the session ID.
	 */
	public ApplicationSettings(ApplicationProperties appProperties) {
		this.appProperties = appProperties;
		// Must stay after the assignment above, because loadSessionId resolves the session file
		// through getUserDirectory, which reads appProperties.
		this.sessionId = loadSessionId();
	}
	
	/**
	 * Returns information about whether or not the application is a production version or not.
	 * 
	 * @return True if the application is a production version. False otherwise.
	 */
	public boolean productionFeaturesEnabled() {
		return appProperties.productionFeaturesEnabled();
	}
	
	/**
	 * Returns information about whether or not the application is the studio
	 * version or not.
	 * 
	 * @return True if the application is the studio version. False otherwise.
	 */
	public boolean studioFeaturesEnabled() {
		return appProperties.studioFeaturesEnabled();
	}
	
	/**
	 * Returns information about whether or not the online features are enabled.
	 * 
	 * @return True if online features are enabled. False otherwise.
	 */
	public boolean onlineFeaturesEnabled() {
		return appProperties.onlineFeaturesEnabled();
	}
	
	/**
	 * Returns information about whether or not the desktop features are enabled.
	 * 
	 * @return True if desktop features are enabled. False otherwise.
	 */
	public boolean desktopFeaturesEnabled() {
		return appProperties.desktopFeaturesEnabled();
	}

	/**
	 * Returns information about whether or not the application performs demo operation.
	 * 
	 * @return True if the application performs demo operation. False otherwise.
	 */
	public boolean demoOperationEnabled() {
		return appProperties.demoOperationEnabled();
	}

	/**
	 * Returns information about whether or not the application is in debugging mode or not.
	 * 
	 * @return True if the application is in debugging mode. False otherwise.
	 */
	public boolean debuggingEnabled() {
		return appProperties.debuggingEnabled();
	}
	
	/**
	 * Returns information about whether or not rendering debugging is enabled or not.
	 * 
	 * @return True if rendering debugging is enabled. False otherwise.
	 */
	public boolean renderDebuggingEnabled() {
		return appProperties.renderDebuggingEnabled();
	}
	
	/**
	 * Returns the address of the public online server.
	 * 
	 * @return The public server address.
	 */
	public URL getPublicOnlineServerAddress() {
		return appProperties.getPublicOnlineServerAddress();
	}

	/**
	 * Returns the session ID associated with the current instance.
	 * 
	 * @return The current session ID.
	 */
	public UUID getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the directory where user specific log files are to be stored.
	 * 
	 * @param create Determines whether to create the directory if it doesn't already exist.
	 * @return The directory to store log files.
	 */
	public File getUserLoggingDirectory(boolean create) {
		return getDirectory(getUserDirectory(), USER_LOGGING_DIRECTORY_NAME, create);
	}
	
	/**
	 * Returns the directory where user specific cache files are to be stored.
	 * 
	 * @param create Determines whether to create the directory if it doesn't already exist.
	 * @return The directory to store cache files.
	 */
	public File getUserCacheDirectory(boolean create) {
		return getDirectory(getUserDirectory(), USER_CACHE_DIRECTORY_NAME, create);
	}
	
	/**
	 * Returns the directory where user specific settings files are to be stored.
	 * 
	 * @param create Determines whether to create the directory if it doesn't already exist.
	 * @return The directory to store settings files.
	 */
	public File getUserSettingsDirectory(boolean create) {
		return getDirectory(getUserDirectory(), USER_SETTINGS_DIRECTORY_NAME, create);
	}
	
	/**
	 * Returns the directory where user specific files are to be stored.
	 * 
	 * @return The user directory.
	 */
	public File getUserDirectory() {
		// Built anew on each call, not cached. On macOS, for example, this is Library/Application
		// Support/DorveVo under the home directory.
		return new File(getUserDataDirectory(), USER_DIRECTORY_NAME);
	}

	/**
	 * Loads the session ID for the current instance from the session file.
	 * <p/>
	 * If no valid session ID is stored, a new session ID is generated and
	 * written to the session file.
	 * 
	 * @return The session ID.
	 */
	private UUID loadSessionId() {
		UUID sessionId = null;
		// The user directory is not created here. If it is missing, the write below fails and is
		// logged, and a new ID is generated on every start until the directory exists.
		File sessionFile = new File(getUserDirectory(), SESSION_FILE_NAME);

		Properties sessionProperties = new Properties();

		FileInputStream fileIn = null;

		UUID storedSessionId = null;

		try {
			fileIn = new FileInputStream(sessionFile);
			sessionProperties.load(fileIn);
			String storedValue = sessionProperties
					.getProperty(SESSION_ID_PROPERTY);
			if (storedValue != null) {
				// UUID.fromString throws IllegalArgumentException for a malformed value. That is
				// logged and treated like a missing ID, so the file is overwritten with a fresh
				// one.
				storedSessionId = UUID.fromString(storedValue);
			}
		} catch (FileNotFoundException fileNotFound) {
			logger.log(Level.WARNING, "Session file has not been created.", fileNotFound);
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to read saved session file.", ioe);
		} catch (IllegalArgumentException illegal) {
			logger.log(Level.WARNING, "Saved session ID is invalid.", illegal);
		} finally {
			IOUtils.closeQuietly(fileIn);
		}

		if (storedSessionId != null) {
			sessionId = storedSessionId;
		} else {
			sessionId = UUID.randomUUID();

			FileOutputStream fileOut = null;

			try {
				fileOut = new FileOutputStream(sessionFile);
				// The same Properties object is stored back, so other keys read from an existing
				// file are kept while the ID is replaced.
				sessionProperties.setProperty(SESSION_ID_PROPERTY, sessionId
						.toString());
				sessionProperties.store(fileOut, null);
			}
			catch (FileNotFoundException fnfe) {
				logger.log(Level.WARNING, "Invalid path given for session file.", fnfe);
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Faild to write session file.", ioe);
			} finally {
				IOUtils.closeQuietly(fileOut);
			}
		}

		// A generated ID is returned even when the write failed; it then lasts only for this run.
		return sessionId;
	}
	
	/**
	 * Returns the directory where application data is stored.
	 * 
	 * @return The valid application data directory.
	 */
	private File getUserDataDirectory() {
		File userDataDirectory = appProperties.getUserDirectory();
		
		// A configured directory is used as given, without the existence check applied to the
		// platform defaults.
		if (userDataDirectory == null) {
			File userHome = new File(System.getProperty("user.home"));
			
			if (SystemUtils.IS_OS_MAC_OSX) {
				userDataDirectory = new File(userHome, "Library" + File.separator + "Application Support");
			}
			else if (SystemUtils.IS_OS_WINDOWS_7 || SystemUtils.IS_OS_WINDOWS_VISTA) {
				userDataDirectory = new File(userHome, "AppData" + File.separator + "Local");
			}
			else if (SystemUtils.IS_OS_WINDOWS) {
				userDataDirectory = new File(userHome, "Application Data");
			}
			
			// Any other system, or a platform folder that is absent, falls back to the home
			// directory. On Linux, for example, the user directory becomes DorveVo directly inside
			// the home directory.
			if (userDataDirectory == null || !userDataDirectory.exists() || !userDataDirectory.isDirectory()) {
				userDataDirectory = userHome;
			}
		}
		
		return userDataDirectory;
	}
	
	/**
	 * Returns the named directory inside the user directory, possibly creating it if it does not exist.
	 * 
	 * @param parent The parent directory of the directory to get.
	 * @param name The name of the directory to get.
	 * @param create Determines whether to create the directory if it doesn't already exist.
	 * @return The path to the directory or null if it wasn't created or found.
	 */
	private File getDirectory(File parent, String name, boolean create) {
		File userDirectory = getUserDirectory();
		File subdirectory = new File(userDirectory, name);
		
		// Only existence is tested, so a plain file with this name is returned as well.
		if (!subdirectory.exists()) {
			if (create) {
				// mkdirs also creates the user directory and its parents when missing. A false
				// result makes the return value null, including when another process created the
				// directory first.
				boolean created = subdirectory.mkdirs();
				
				if (!created) {
					subdirectory = null;
				}
			} else {
				subdirectory = null;
			}
		}
		
		return subdirectory;
	}
}
