/*
 * Makes a copy of a local SQLite book at a new file and opens that copy as the destination store
 * for the save-as flow in AbstractSaveAsCallable. prepareDestination closes the source, copies its
 * file byte for byte while reporting percent progress, and reopens it. It then records, for every
 * resource of the RESOURCE_CLASSES types, a copy that carries a new store handle and the same
 * resource UUID. getCopiedResources hands back that original-to-copy map, so the map is empty
 * until prepareDestination has run.
 */
package com.cyrolin.dorvevo.task;

import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * This callable is charged with copying a file system-backed data store to a new location.
 */
public class LocalSaveAsCallable extends AbstractSaveAsCallable {
	private final File destinationFile;
	private final Map<Resource, Resource> insertedResources = new HashMap<Resource, Resource>();

	public LocalSaveAsCallable(SQLiteDataStore source, File destinationFile) {
		super("Saving Book To A New Location", source);
		
		if (destinationFile == null) {
			throw new NullPointerException("The destinationFile argument can not be null."); //$NON-NLS-1$
		}
		
		this.destinationFile = destinationFile;
	}

	@Override
	protected DataStore prepareDestination(DataStore source) throws Exception {
		SQLiteDataStore sqlSource = (SQLiteDataStore) source;

		boolean isTemporary = sqlSource.isTemporary();
		
		// A temporary source is committed before it is closed, so its pending changes are in the
		// file that gets copied. Its file is also scheduled for deletion when the JVM exits.
		if (isTemporary) {
			sqlSource.commit();
			sqlSource.getFile().deleteOnExit();
		}
		// The source stays closed while its file is copied byte for byte, and is reopened at the
		// end of the copy, also when the copy fails.
		sqlSource.close();
		
		FileInputStream in = null;
		FileOutputStream out = null;
		
		try {
			in = new FileInputStream(sqlSource.getFile());
			out = new FileOutputStream(destinationFile);
			
			byte[] buffer = new byte[32768];
			int copied = 0;
			long totalCopied = 0;
			
			while ( (copied = in.read(buffer,0,buffer.length)) != -1) {
				out.write(buffer,0,copied);
				totalCopied += copied;
				
				// Progress is the share of the source file's length copied so far, rounded to a
				// percent. After the first 32768-byte read of a 100000-byte file, it reports 33 of
				// 100.
				fireTaskUpdated("Copying File...", null, 0, PixelUtil.intRound((((double) totalCopied) / ((double) sqlSource.getFile().length())) * 100.0), 100);
			}
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			sqlSource.open();
		}
		
		// The new store handle gets a fresh UUID, the current time and the destination file name
		// without its extension, so "Book.db" gives "Book".
		DataStoreHandle destinationHandle = new DataStoreHandle(UUID.randomUUID(),new Date().getTime(),FilenameUtils.getBaseName(destinationFile.getName()));
		
		for (Class<?> resourceClass : RESOURCE_CLASSES) {
			List<Resource> originals = source.list((Class<Resource>) resourceClass);
			// A second listing supplies separate objects to act as the copies. Pairing them by
			// index relies on both calls returning the same resources in the same order.
			List<Resource> copies = source.list((Class<Resource>) resourceClass);
			
			for (int i=0;i<originals.size();++i) {
				Resource original = originals.get(i);
				Resource copy = copies.get(i);
				
				// Each copy keeps its original's UUID but points at the destination handle, so a
				// resource keeps its identity across the two books.
				copy.setResourceHandle(new ResourceHandle(destinationHandle,original.getHandle().getUUID()));
				
				insertedResources.put(original, copy);
			}
		}
		
		// Only a non-temporary source is rolled back here; a temporary one was already committed
		// before the copy.
		if (isTemporary == false) {
			sqlSource.rollback();
		}

		SQLiteDataStore destination = new SQLiteDataStore(destinationFile,UUID.randomUUID(),destinationHandle);
		
		//Remove any export properties carried over in the copied file.
		List<ExportProperties> props = destination.list(ExportProperties.class);
		for (ExportProperties prop : props) {
			destination.remove(prop);
		}
		
		return destination;
	}

	/**
	 * Returns the live map that prepareDestination fills, not a copy of it.
	 */
	@Override
	protected Map<Resource, Resource> getCopiedResources() {
		return insertedResources;
	}
}
