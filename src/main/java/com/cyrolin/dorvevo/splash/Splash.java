/*
 * Bootstraps the program. main optionally runs ProgramUpdateHandler on the jar and native
 * directories named by system properties. It then puts the highest-versioned copy of each jar on a
 * URLClassLoader built from urls and starts com.cyrolin.dorvevo.DorveVoMain through it by
 * reflection. When files were updated, the update flag and the release notes are handed to that
 * program as system properties. Any failure along the way is logged and ends the JVM with exit
 * code 10.
 */
package com.cyrolin.dorvevo.splash;

import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Splash {

	static Logger logger = Logger.getLogger(Splash.class.getName());

	
	/**
	 * Shows the splash image, optionally runs the updater, picks the newest version of each
	 * versioned jar, and starts the main class through a new URLClassLoader.
	 */
	public static void main(String[] args) {
				
		Frame splashFrame = null;
		URL imageURL = new Splash().getClass().getClassLoader().getResource("resources/splash.jpg");
		if(imageURL != null)
			splashFrame = SplashWindow.splash(Toolkit.getDefaultToolkit().createImage(imageURL));
		else
			logger.warning("Splash image not found.");
			
		boolean programWasUpdated = false;
		List<String> releaseNotes = null;
		try {
			
			String jarPath = System.getProperty(SplashConstants.DYNAMIC_LIBRARIES_PATH_PROPERTY);
			String nativePath = System.getProperty(SplashConstants.DYNAMIC_NATIVE_LIBRARIES_PATH_PROPERTY);
			
			// When either path property is unset, nothing is added to urls, and the loader falls
			// back on its parent to find the main class.
			if(jarPath != null && nativePath != null) {
				File jarDirectory = new File(jarPath);
				File nativeDirectory = new File(nativePath);
				
				if(!jarDirectory.canRead() || !nativeDirectory.canRead()) {
					JOptionPane.showMessageDialog(null, "Program files not found!", "Error", JOptionPane.ERROR_MESSAGE);
					throw new Exception("Jar directory not found...");
				}
				
				// Boolean.getBoolean is true only when the system property enable-update equals
				// "true", ignoring case.
				boolean enableUpdates = Boolean.getBoolean(SplashConstants.ENABLE_AUTOMATIC_UPDATES_PROPERTY);
				if(enableUpdates) {
					//Before loading the files, check for updates
					SplashWindow.callback.updateMessage("Checking for updates...");
					ProgramUpdateHandler handler = new ProgramUpdateHandler(jarDirectory, nativeDirectory);
					//Get flag indicating if updates were made
					programWasUpdated = handler.checkForProgramUpdates();
					if(programWasUpdated) {
						//Get release notes if program was updated
						releaseNotes = handler.getReleaseNotes();
						StringBuffer buffer = new StringBuffer();
						for(int i=0; i<releaseNotes.size(); i++) {
							buffer.append(releaseNotes.get(i));
							// Notes are joined with a colon, e.g. ["A", "B"] gives "A:B", with no
							// trailing separator.
							if(i < releaseNotes.size() - 1) {
								buffer.append(":");
							}
						}
						System.setProperty(SplashConstants.PROGRAM_UPDATED_PROPERTY, Boolean.toString(programWasUpdated));
						System.setProperty(SplashConstants.UPDATE_MESSAGES_PROPERTY, buffer.toString());
					}
				}else {
					logger.info("Updating is disabled or a target directory is not writable");					
				}
				
				//Load all files found in the jar directory specified as a property.
				SplashWindow.callback.updateMessage("Loading program files...");
				List<String> fileNames = new LinkedList<String>();
				File jarFiles[] = jarDirectory.listFiles();	
				for(File jarFile : jarFiles) {
					fileNames.add(jarFile.getName());
				}
				
				List<String> namesToLoad = new LinkedList<String>();
				TreeMap<String,String> fileNameMap = new TreeMap<String,String>();
				
				for(String fileName : fileNames) {
					if(fileName.endsWith(".jar")) {
						String key = null;
						String value = null;
						try {
							// The version is the text between the last dash and .jar, e.g.
							// dorvevo-application-1.10.jar gives key dorvevo-application and value
							// 1.10. A name without a dash throws here and is loaded as is.
							key = fileName.substring(0, fileName.lastIndexOf("-"));
							value = fileName.substring(fileName.lastIndexOf("-")+1, fileName.indexOf(".jar"));
						}catch(IndexOutOfBoundsException e) {
							logger.info("Found non-versioned jar file during launch.");
							namesToLoad.add(fileName);
						}
						//If key or value are null, this is an unversioned jar file that should automatically be added
						if(key != null && value != null) {
							if(fileNameMap.containsKey(key)) {
								logger.info("Found multiple file versions during launch.");
								String mappedVersion[] = fileNameMap.get(key).split("[.]");
								String compareVersion[] = value.split("[.]");
								// Version parts are compared as numbers from left to right. Stored
								// 1.2 and new 1.10: 10 > 2, so 1.10 wins. Stored 1.2 and new
								// 1.2.1: after two equal parts the stored version runs out, so
								// 1.2.1 wins. A shorter new version never replaces an equal longer
								// one.
								for(int i=0;i<compareVersion.length;i++) {
									try {
										if(i >= mappedVersion.length || Integer.parseInt(compareVersion[i]) > Integer.parseInt(mappedVersion[i])) {
											fileNameMap.put(key, value);
											break;
										}
										//An older version part decides the comparison as well
										if(Integer.parseInt(compareVersion[i]) < Integer.parseInt(mappedVersion[i])) {
											break;
										}
									}catch(NumberFormatException nfe) {
										// A non-numeric part is skipped, and the comparison goes
										// on with the next part.
										logger.warning("Invalid version number found in program files.");
									}
								}
							}else {
								fileNameMap.put(key, value);
							}
						}
					}
				}
				for(String key : fileNameMap.keySet()) {
					namesToLoad.add(key + "-" + fileNameMap.get(key) + ".jar");
				}
				for(File jarFile : jarFiles) {
					if(namesToLoad.contains(jarFile.getName())) {
						// The jar: URL with a trailing !/ points at the archive root, using the
						// canonical path of the file.
						URL url = new URL("jar:file:" + jarFile.getCanonicalPath() + "!/");
						logger.info("Adding to classpath url: " + url);
						addURL(url);
					}
				}
			}
		
			SplashWindow.callback.updateMessage("Starting program...");
			URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]));
			//The context class loader (data flavors) and JMagick (its native library) use the program's loader
			Thread.currentThread().setContextClassLoader(loader);
			System.setProperty("jmagick.systemclassloader", "no");
			Class.forName("com.cyrolin.dorvevo.DorveVoMain", true, loader).getMethod("main", String[].class).invoke(null, new Object[] {args});	    
			
		}catch(Throwable ex) {
			//Log any error information before closing
			logger.severe(ex.getMessage());
			ex.printStackTrace();
			System.err.flush();
			// Any Throwable, including one thrown by the program's own main and wrapped by invoke,
			// ends the JVM with status 10.
			System.exit(10);
		}
		
		//Close the splash screen
		if(splashFrame != null) {
			// Reached only after the invoked main returns.
			splashFrame.dispose();
		}
	}
	
	/** Jar references the program is started from (the system class loader is no URLClassLoader since Java 9) */
	static List<URL> urls = new LinkedList<URL>();

	/** Adds the jar reference (the given URL) to the URLClassLoader the program is started from
	 * 
	 * @param url		URL reference to the jar to be added
	 */
	public static void addURL(URL url) {
		    urls.add(url);
	 }
}
