package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.Brand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Accesses the various properties that define how the application runs.
 */
public class ApplicationProperties {
	private static final Brand DEFAULT_BRAND = Brand.DORVEVO;

	/**
	 * Evaluated during class initialization, before any instance exists and independent of the
	 * constructor. The key and path it reads are compile-time string constants, so they are usable
	 * here even though they are declared below.
	 */
	public static final Brand BRAND = loadApplication();

	/**
	 * BRAND must already be set here; static initializers run in textual order, so this line has
	 * to stay below it.
	 */
	public static final String APPLICATION_NAME = BRAND.toString();

	public static final String APPLICATION_PROPERTIES_PATH = "properties/application.properties";
	
	public static final String ENABLE_PRODUCTION_FEATURES_PROPERTY = "production-version";
	
	public static final String ENABLE_STUDIO_FEATURES_PROPERTY = "enable-studio-features";
	
	public static final String ENABLE_ONLINE_FEATURES_PROPERTY = "enable-online-features";
	
	public static final String ENABLE_DESKTOP_FEATURES_PROPERTY = "enable-desktop-features";

	public static final String ENABLE_DEMO_OPERATION_PROPERTY = "dorvevo.demo";
	
	public static final String ENABLE_DEBUGGING_PROPERTY = "dorvevo.debugging";
	
	public static final String ENABLE_RENDER_DEBUGGING_PROPERTY = "dorvevo.render.debugging";

	public static final String PUBLIC_ONLINE_SERVER_ADDRESS_PROPERTY = "dorvevo.public.online.server.address";
	
	public static final String USER_DIRECTORY_PROPERTY = "dorvevo.user.directory";

	public static final String USE_NO_BINDING_PROPERTY = "com.cyrolin.dorvevo.usenobinding";

	public static final String USE_SOFT_SADDLE_BINDING_PROPERTY = "com.cyrolin.dorvevo.usesoftsaddlebinding";

	public static final String USE_SOFT_PERFECT_BINDING_PROPERTY = "com.cyrolin.dorvevo.usesoftperfectbinding";

	public static final String USE_HARD_COVER_BINDING_PROPERTY = "com.cyrolin.dorvevo.usehardcoverbinding";

	public static final String USE_SMYTH_SEWN_BINDING_PROPERTY = "com.cyrolin.dorvevo.usesmythsewnbinding";
	
	public static final String USE_LETTER_PAPER_PROPERTY = "com.cyrolin.dorvevo.useletterpaper";
	
	public static final String USE_ARCH_A_PAPER_PROPERTY = "com.cyrolin.dorvevo.usearchapaper";

	public static final String USE_COVER_ONLY_EXPORT = "com.cyrolin.dorvevo.usecoveronlyexport";

	public static final String APPLICATION_NAME_PROPERTY = "com.cyrolin.dorvevo.brand";


	private final boolean productionFeaturesEnabled;
	private final boolean studioFeaturesEnabled;
	private final boolean onlineFeaturesEnabled;
	private final boolean desktopFeaturesEnabled;

	private final boolean demoOperationEnabled;
	
	private final boolean debuggingEnabled;
	private final boolean renderDebuggingEnabled;

	private final URL publicOnlineServerAddress;
	private final File userDirectory;

	private final boolean useNoBinding;
	private final boolean useSoftSaddleBinding;
	private final boolean useSoftPerfectBinding;
	private final boolean useHardCoverBinding;
	private final boolean useSmythSewnBinding;
	private final boolean useLetterPaper;
	private final boolean useArchAPaper;
	private final boolean useCoverOnlyExport;

	private Logger logger = Logger.getLogger(ApplicationProperties.class
			.getName());

	/**
	 * Creates a new instance of {@link ApplicationProperties} and loads all the
	 * configuration information.
	 * <p/>
	 * Properties provided through the command line will override properties
	 * built into the JAR file.
	 */
	public ApplicationProperties() {
		// System.getProperties returns the live set, but each value is read only once, here.
		// Properties changed after construction are not seen by this instance.
		Properties system = System.getProperties();
		// If the resource is absent or unreadable, this is empty: every flag defaults to false,
		// and the address and user directory are null.
		Properties builtIn = loadBuiltInProperties();
		
		this.productionFeaturesEnabled = getBooleanProperty(system, builtIn,
				ENABLE_PRODUCTION_FEATURES_PROPERTY);
		this.studioFeaturesEnabled = getBooleanProperty(system, builtIn,
				ENABLE_STUDIO_FEATURES_PROPERTY);
		this.onlineFeaturesEnabled = getBooleanProperty(system, builtIn,
				ENABLE_ONLINE_FEATURES_PROPERTY);
		this.desktopFeaturesEnabled = getBooleanProperty(system, builtIn,
				ENABLE_DESKTOP_FEATURES_PROPERTY);
		this.demoOperationEnabled = getBooleanProperty(system, builtIn,
				ENABLE_DEMO_OPERATION_PROPERTY);
		this.debuggingEnabled = getBooleanProperty(system, builtIn,
				ENABLE_DEBUGGING_PROPERTY);
		this.renderDebuggingEnabled = getBooleanProperty(system, builtIn,
				ENABLE_RENDER_DEBUGGING_PROPERTY);
		this.publicOnlineServerAddress = getAddressProperty(system, builtIn,
				PUBLIC_ONLINE_SERVER_ADDRESS_PROPERTY);
		this.userDirectory = getFileProperty(system, builtIn,
				USER_DIRECTORY_PROPERTY);
		this.useNoBinding = getBooleanProperty(system, builtIn,
				USE_NO_BINDING_PROPERTY);
		this.useSoftSaddleBinding = getBooleanProperty(system, builtIn,
				USE_SOFT_SADDLE_BINDING_PROPERTY);
		this.useSoftPerfectBinding = getBooleanProperty(system, builtIn,
				USE_SOFT_PERFECT_BINDING_PROPERTY);
		this.useHardCoverBinding = getBooleanProperty(system, builtIn,
				USE_HARD_COVER_BINDING_PROPERTY);
		this.useSmythSewnBinding = getBooleanProperty(system, builtIn,
				USE_SMYTH_SEWN_BINDING_PROPERTY);
		this.useLetterPaper = getBooleanProperty(system, builtIn,
				USE_LETTER_PAPER_PROPERTY);
		this.useArchAPaper = getBooleanProperty(system, builtIn,
				USE_ARCH_A_PAPER_PROPERTY);
		this.useCoverOnlyExport = getBooleanProperty(system, builtIn,
				USE_COVER_ONLY_EXPORT);
	}

	/**
	 * Returns information about whether or not the application is a production version or not.
	 * 
	 * @return True if the application is a production version. False otherwise.
	 */
	public boolean productionFeaturesEnabled() {
		return productionFeaturesEnabled;
	}
	
	/**
	 * Returns information about whether or not the application is the studio
	 * version or not.
	 * 
	 * @return True if the application is the studio version. False otherwise.
	 */
	public boolean studioFeaturesEnabled() {
		return studioFeaturesEnabled;
	}
	
	/**
	 * Returns information about whether or not the online features are enabled.
	 * 
	 * @return True if online features are enabled. False otherwise.
	 */
	public boolean onlineFeaturesEnabled() {
		return onlineFeaturesEnabled;
	}
	
	/**
	 * Returns information about whether or not the desktop features are enabled.
	 * 
	 * @return True if desktop features are enabled. False otherwise.
	 */
	public boolean desktopFeaturesEnabled() {
		return desktopFeaturesEnabled;
	}

	/**
	 * Returns information about whether or not the application performs demo operation.
	 * 
	 * @return True if the application performs demo operation. False otherwise.
	 */
	public boolean demoOperationEnabled() {
		return demoOperationEnabled;
	}

	/**
	 * Returns information about whether or not the application is in debugging mode or not.
	 * 
	 * @return True if the application is in debugging mode. False otherwise.
	 */
	public boolean debuggingEnabled() {
		return debuggingEnabled;
	}
	
	/**
	 * Returns information about whether or not rendering debugging is enabled or not.
	 * 
	 * @return True if rendering debugging is enabled. False otherwise.
	 */
	public boolean renderDebuggingEnabled() {
		return renderDebuggingEnabled;
	}
	
	/**
	 * Returns the address of the public online server.
	 * 
	 * @return The public server address.
	 */
	public URL getPublicOnlineServerAddress() {
		return publicOnlineServerAddress;
	}
	
	/**
	 * Returns the path to the directory where user specific files are stored.
	 * 
	 * @return The path to a user directory.
	 */
	public File getUserDirectory() {
		return userDirectory;
	}

	/**
	 * Returns information about whether or not to expose the use no binding
	 * feature.
	 * 
	 * @return True if the use no binding feature should be exposed.
	 */
	public boolean useNoBinding() {
		return this.useNoBinding;
	}

	/**
	 * Returns information about whether or not to expose the use soft saddle
	 * binding feature.
	 * 
	 * @return True if the use soft saddle binding feature should be exposed.
	 */
	public boolean useSoftSaddleBinding() {
		return useSoftSaddleBinding;
	}

	/**
	 * Returns information about whether or not to expose the use soft perfect
	 * binding feature.
	 * 
	 * @return True if the use soft perfect binding feature should be exposed.
	 */
	public boolean useSoftPerfectBinding() {
		return useSoftPerfectBinding;
	}

	/**
	 * Returns information about whether or not to expose the use hard cover
	 * binding feature.
	 * 
	 * @return True if the use hard cover binding feature should be exposed.
	 */
	public boolean useHardCoverBinding() {
		return useHardCoverBinding;
	}

	/**
	 * Returns information about whether or not to expose the use smyth sewn
	 * binding feature.
	 * 
	 * @return True if the use smyth sewn binding feature should be exposed.
	 */
	public boolean useSmythSewnBinding() {
		return useSmythSewnBinding;
	}
	
	/**
	 * Returns information about whether or not to expose the use letter paper feature.
	 * 
	 * @return True if the use letter paper feature should be exposed.
	 */
	public boolean useLetterPaper() {
		return useLetterPaper;
	}
	
	/**
	 * Returns information about whether or not to expose the use arch a paper feature.
	 * 
	 * @return True if the use arch a paper feature should be exposed.
	 */
	public boolean useArchAPaper() {
		return useArchAPaper;
	}

	/**
	 * Determines whether only cover pages should be exported.
	 * 
	 * @return True if only cover pages should be exported. False otherwise.
	 */
	public boolean useCoverOnlyExport() {
		return useCoverOnlyExport;
	}
	
	/**
	 * Reads the application properties that are built into the application.
	 * 
	 * @return The properties built into the application.
	 */
	private Properties loadBuiltInProperties() {
		Properties properties = new Properties();

		InputStream input = null;

		try {
			input = getClass().getClassLoader().getResourceAsStream(APPLICATION_PROPERTIES_PATH);
			// getResourceAsStream returns null when the resource is not on the class path. That
			// case is silent, not logged.
			if (input != null) {
				properties.load(input);
			}			
		}
		catch (IOException io) {
			logger.log(Level.WARNING, "The built in properties could not be read.", io);
		}
		catch (IllegalArgumentException illegalArgument) {
			// Properties.load throws IllegalArgumentException for a malformed backslash-u escape.
			// Keys read before the failure stay in the result.
			logger.log(Level.WARNING, "The build in properties contain invalid characters.", illegalArgument);
		}
		finally {
			// closeQuietly accepts null, which covers the case where the resource was not found.
			IOUtils.closeQuietly(input);
		}
		
		return properties;
	}

	/**
	 * Obtains the requested boolean property.
	 * <p/>
	 * System properties have priority over built in properties.
	 * 
	 * @param system
	 *            The system properties.
	 * @param application
	 *            The application properties.
	 * @param key
	 *            The name of the property.
	 * @return The value of the property or false if there is no property with
	 *         the given key.
	 */
	private Boolean getBooleanProperty(Properties system,
			Properties application, String key) {
		assert system != null;
		assert application != null;
		assert key != null;

		// Both sources are parsed before choosing. Only an absent key falls through, so a system
		// value of "false" overrides a built-in "true".
		Boolean systemProperty = getBooleanProperty(system, key);
		Boolean applicationProperty = getBooleanProperty(application, key);

		// With neither source set the result is false, so the Boolean never reaches the boolean
		// fields as null.
		return systemProperty != null ? systemProperty
				: applicationProperty != null ? applicationProperty : false;
	}

	/**
	 * Obtains the requested string property.
	 * <p/>
	 * System properties have priority over built in properties.
	 * 
	 * @param system
	 *            The system properties.
	 * @param application
	 *            The application properties.
	 * @param key
	 *            The name of the property.
	 * @return The value of the property or null if there is no property with
	 *         the given key.
	 */
	@SuppressWarnings("unused")
	private String getStringProperty(Properties system,
			Properties application, String key) {
		assert system != null;
		assert application != null;
		assert key != null;

		String systemProperty = system.getProperty(key);
		String applicationProperty = application.getProperty(key);

		return systemProperty != null ? systemProperty : applicationProperty;
	}

	/**
	 * Obtains the requested address value.
	 * <p/>
	 * System properties have priority over built in properties.
	 * 
	 * @param system
	 *            The system properties.
	 * @param application
	 *            The application properties.
	 * @param key
	 *            The name of the property.
	 * @return The value of the property or null if there is no property with
	 *         the given key.
	 */
	private URL getAddressProperty(Properties system,
			Properties application, String key) {
		assert system != null;
		assert application != null;
		assert key != null;

		URL systemAddress = getAddress(system, key);
		URL appAddress = getAddress(application, key);

		// Because an unparseable address becomes null, a malformed system value falls back to the
		// built-in address instead of overriding it. A malformed boolean behaves differently and
		// does override.
		return systemAddress != null ? systemAddress : appAddress;
	}
	
	/**
	 * Obtains the requested file value.
	 * <p/>
	 * System properties have priority over built in properties.
	 * 
	 * @param system
	 *            The system properties.
	 * @param application
	 *            The application properties.
	 * @param key
	 *            The name of the property.
	 * @return The value of the property or null if there is no property with
	 *         the given key.
	 */
	private File getFileProperty(Properties system,
			Properties application, String key) {
		assert system != null;
		assert application != null;
		assert key != null;

		File systemFile = getFile(system, key);
		File appFile = getFile(application, key);

		// Constructing a File does not touch the file system, so building the unused one has no
		// side effect.
		return systemFile != null ? systemFile : appFile;
	}

	/**
	 * Obtains the requested boolean value.
	 * 
	 * @param properties
	 *            The properties from which to read.
	 * @param key
	 *            The key of the property to get.
	 * @return The value of the associated property or null if no such property
	 *         exists.
	 */
	private Boolean getBooleanProperty(Properties properties, String key) {
		assert properties != null;
		assert key != null;

		String property = properties.getProperty(key);

		// parseBoolean yields true only for "true" in any letter case. Values such as "yes", "1"
		// or "on" give false, and they still count as present and win over the built-in value.
		return property != null ? Boolean.parseBoolean(property)
				: null;
	}

	/**
	 * Obtains the requested address.
	 * 
	 * @param properties
	 *            The properties from which to read.
	 * @param key
	 *            The key of the property to get.
	 * @return The value of the associated property or null if no such property
	 *         exists.
	 */
	private URL getAddress(Properties properties, String key) {
		assert properties != null;
		assert key != null;

		URL serverAddress = null;

		String property = properties.getProperty(key);
		Logger logger = Logger.getLogger(ApplicationProperties.class.getName());

		try {
			// A relative value such as a bare path parses as a URI, but toURL rejects it with
			// IllegalArgumentException. Every failure is logged and yields null.
			serverAddress = (property != null) ? new URI(property)
					.toURL() : null;
		} catch (URISyntaxException uriSyntax) {
			logger.log(Level.WARNING, String.format(
					"The URI \"%s\" is not valid.", property), uriSyntax);
		} catch (MalformedURLException malformedURL) {
			logger
					.log(Level.WARNING, String.format(
							"The URL \"%s\" is not valid.", property),
							malformedURL);
		} catch (IllegalArgumentException illegalArgument) {
			logger
					.log(Level.WARNING, String.format(
							"The URL \"%s\" is not absolute.", property),
							illegalArgument);
		}

		return serverAddress;
	}

	/**
	 * Obtains the requested file.
	 * 
	 * @param properties
	 *            The properties from which to read.
	 * @param key
	 *            The key of the property to get.
	 * @return The value of the associated property or null if no such property
	 *         exists.
	 */
	private File getFile(Properties properties, String key) {
		assert properties != null;
		assert key != null;

		String property = properties.getProperty(key);
		
		// The path is taken as given; nothing checks that it exists or is a directory.
		return (property != null) ? new File(property) : null;
	}
	
	/**
	 * Determines the DorveVo application to use.
	 * 
	 * @return The value read from the property file or the default DorveVo
	 *         application.
	 */
	private static Brand loadApplication() {
		// The brand is read only from the system property and the bundled resource. A system
		// property, when present, skips the resource lookup entirely.
		String property = System.getProperty(APPLICATION_NAME_PROPERTY);

		if (property == null) {
			InputStream resourceInput = null;

			try {
				// This lookup goes through the system class loader, whereas loadBuiltInProperties
				// uses the loader of this class.
				resourceInput = ClassLoader.getSystemClassLoader()
						.getResourceAsStream(APPLICATION_PROPERTIES_PATH);

				if (resourceInput != null) {
					Properties builtIn = new Properties();
					builtIn.load(resourceInput);

					property = builtIn.getProperty(APPLICATION_NAME_PROPERTY);
				}
			} catch (IOException io) {
				// A read failure is printed rather than logged. The property stays null and the
				// catch blocks below decide the brand.
				io.printStackTrace();
			} finally {
				IOUtils.closeQuietly(resourceInput);
			}
		}

		Brand brand = null;

		try {
			// Enum valueOf matches the constant name exactly and case-sensitively, so "dorvevo"
			// does not match DORVEVO. A null name throws NullPointerException, which is how a
			// property missing from both sources reaches the catch below.
			brand = Brand.valueOf(property);
		} catch (IllegalArgumentException e) {
			brand = DEFAULT_BRAND;
		} catch (NullPointerException e) {
			brand = DEFAULT_BRAND;
		}

		return brand;
	}
}
