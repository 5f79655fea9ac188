/*
 * Supplies a new SQLite file store, tied to the application's session id, as the destination that
 * GenericSaveAsCallable copies the source into.
 */
package com.cyrolin.dorvevo.task;

import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.io.File;

/**
 * This callable is charged with copying a data store into a new local SQLite file.
 */
public class OnlineToDesktopExportCallable extends GenericSaveAsCallable {
	private final File destinationFile;
	private final ApplicationSettings appSettings;
	
	public OnlineToDesktopExportCallable(DataStore source, File destinationFile, ApplicationSettings appSettings) {
		super("Online To Desktop Export",source);
		
		this.destinationFile = destinationFile;
		this.appSettings = appSettings;
	}

	/**
	 * Builds a new store on every call, with no caching. Neither constructor argument is checked,
	 * so a null settings object only fails here, with a NullPointerException.
	 */
	@Override
	protected DataStore getDestinationDataStore() throws Exception {
		return new SQLiteDataStore(destinationFile,appSettings.getSessionId());
	}
}
