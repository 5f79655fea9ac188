/*
 * Lazily creates one shared Properties instance, loaded from the classpath resource
 * resources/program-update.properties. If the resource is missing, the instance stays empty and
 * lookups return null.
 */
package com.cyrolin.dorvevo.splash;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProgramUpdateProperties extends Properties {

	private static ProgramUpdateProperties instance = null;
	private ClassLoader cl = this.getClass().getClassLoader();

	private ProgramUpdateProperties() {
		InputStream inStream =  cl.getResourceAsStream("resources/program-update.properties");
		if(inStream != null) {
			try {
				load(inStream);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}finally {
				try {
					if(inStream != null)
						inStream.close();
				}catch(IOException ioe) {}
			}
		}
	}

	public static ProgramUpdateProperties getInstance() {
		if(instance == null) {
			instance = new ProgramUpdateProperties();
		}
		return instance;
	}
}
