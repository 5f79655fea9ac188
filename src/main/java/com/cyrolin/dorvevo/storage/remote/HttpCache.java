package com.cyrolin.dorvevo.storage.remote;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * HttpCache provides services for the caching and retrieving of HTTP data.
 */
public class HttpCache {

	/**
	 * Default cache capacity in bytes.
	 */
	private final static long DEFAULT_CACHE_CAPACITY = 100 * 1024 * 1024;

	/**
	 * The cache directory.
	 */
	private final File cacheRoot;

	/**
	 * The cache's capacity in bytes; a value of zero indicates the cache size
	 * is unlimited.
	 */
	private final long cacheCapacity;

	/**
	 * Caches are assumed to be accessed in a multi-threaded fashion.
	 * Consequently, all operations that involve writing to or removing files
	 * from the cache directory will occur asynchronously via this executor.
	 */
	private final ThreadPoolExecutor executor;

	/**
	 * Logger instance.
	 */
	private final Logger logger = Logger.getLogger(HttpCache.class.getName());

	/**
	 * Constructs a new HttpCache instance.
	 * 
	 * @param cacheRoot
	 *            an instance of File that represents the cache directory.
	 * @param cacheCapacity
	 *            the cache's capacity in bytes.
	 * 
	 * @throws NullPointerException
	 *             if <tt>cacheRoot</tt> is null.
	 * @throws IllegalArgumentException
	 *             if <tt>cacheRoot</tt> does not exist or
	 *             <tt>cacheCapacity</tt> is negative.
	 */
	public HttpCache(File cacheRoot, long cacheCapacity) {
		// A single worker with an unbounded queue runs every write and compaction one at a time,
		// in submission order. A compact queued after a put therefore sees that file, and no two
		// background jobs ever run at once.
		this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		this.cacheRoot = Preconditions.checkNotNull(cacheRoot,
				"The cache directory must be non-null");
		// Only existence is checked here. If the path is a regular file, currentCacheSize reports
		// -1 and compaction never deletes anything.
		Preconditions.checkArgument(cacheRoot.exists(),
				"The directory \"%s\" must exist", cacheRoot);
		this.cacheCapacity = cacheCapacity;

		// Zero is allowed and means unlimited; CacheReduce skips all deletion when the capacity is
		// zero.
		Preconditions.checkArgument(cacheCapacity >= 0,
				"The cache size must be zero or greater");
	}

	/**
	 * Constructs a new HttpCache instance using the default cache capacity.
	 * 
	 * @param cacheRoot
	 *            an instance of File that represents the cache directory.
	 * 
	 * @throws NullPointerException
	 *             if <tt>cacheRoot</tt> is null.
	 * @throws IllegalArgumentException
	 *             if <tt>cacheRoot</tt> does not exist.
	 */
	public HttpCache(File cacheRoot) {
		// The default is 100 * 1024 * 1024 = 104,857,600 bytes.
		this(cacheRoot, DEFAULT_CACHE_CAPACITY);
	}

	/**
	 * Submits a job to compact the cache (this is a non-blocking operation).
	 * The cache will be compacted by measuring the size of the cache and
	 * comparing it to the target capacity; the oldest items in the
	 * cache will be removed until the cache's size is no more than the
	 * target capacity.
	 * 
	 * @param freeSpaceRatio
	 *            a value between zero and one that is multiplied with the
	 *            cache's capacity to compute the cache's target capacity.
	 */
	public void compact(float freeSpaceRatio) {
		// The ratio is not range-checked here. For example, 0.75 with the default capacity gives a
		// target of 78,643,200 bytes.
		executor.execute(new CacheReduce(freeSpaceRatio));
	}

	/**
	 * Shut down the thread pool. Once this method has been called, no requests
	 * for cache create or compact will be served.
	 */
	public void shutdown() {
		// Jobs already queued still run to completion. Later put or compact calls are rejected by
		// the executor with RejectedExecutionException.
		executor.shutdown();
	}

	/**
	 * Retrieves a resource attachment from the cache.
	 * 
	 * @param handle
	 *            the handle of the resource that owns the attachment.
	 * @param identifier
	 *            the identifier of the attachment to retrieve.
	 * @return a byte array that holds the attachment contents, or null if the
	 *         attachment is not cached.
	 */
	public byte[] getAttachment(ResourceHandle handle, String identifier) {
		byte[] bytes = null;
		InputStream attachmentInput = null;
		File attachment = getAttachmentFile(handle, identifier);
		// A file that does not exist is a silent miss and returns null.
		if (attachment != null && attachment.exists()) {
			try {
				attachmentInput = new FileInputStream(attachment);
				logger.log(Level.INFO, "Cache hit for {0} @ {1}",
						new Object[] { handle.getUUID().toString(), identifier });

				// Touching before reading refreshes the modification time that FileAgeComparator
				// sorts on, so recently read items are the last to be evicted.
				touchQuietly(attachment);
				bytes = IOUtils.toByteArray(attachmentInput);
			} catch (FileNotFoundException fileNotFound) {
				// A queued compaction can delete the file between the exists check and the open;
				// that race is treated as an ordinary miss.
				logger.log(Level.INFO, "Cache miss for {0} @ {1}",
						new Object[] { handle.getUUID().toString(), identifier });
			} catch (IOException io) {
				logger.log(Level.INFO, "Cache miss for {0} @ {1}",
						new Object[] { handle.getUUID().toString(), identifier });
			} finally {
				// closeQuietly accepts null, which covers the case where the open itself failed.
				IOUtils.closeQuietly(attachmentInput);
			}
		}
		return bytes;
	}

	/**
	 * Places a resource attachment into the cache.
	 * 
	 * @param handle
	 *            the handle of the resource that owns the attachment.
	 * @param identifier
	 *            the identifier of the attachment.
	 * @param data
	 *            the binary data of the attachment.
	 */
	public void putAttachment(ResourceHandle handle, String identifier, byte[] data) {

		//
		// Package up the data to insert in to the cache; the
		// create will occur in a background thread.
		//
		CacheCreate create = new CacheCreate(handle, identifier, data);
		// This returns before the file is written, so an immediate getAttachment can still miss.
		// Null arguments are rejected by the CacheCreate constructor on the caller's thread.
		executor.execute(create);
	}

	/**
	 * Resolves the location of an attachment within the cache.
	 * 
	 * @param handle
	 *            the handle of the resource that owns the attachment.
	 * @param identifier
	 *            the identifier of the attachment.
	 * @return the attachment's file, or null if there is no cache directory.
	 */
	private File getAttachmentFile(ResourceHandle handle, String identifier) {
		File attachmentFile = null;
		// The layout is <cacheRoot>/<data store UUID>/<first UUID character>/<resource
		// UUID>_<identifier>. A resource UUID beginning "3f..." lands in bucket "3".
		if (cacheRoot != null) {
			//
			// First, locate the data store directory, and
			// construct a child of form ./cacheroot/<datastoreuuid>
			// for this data store.
			//
			File dataStoreDirectory = new File(cacheRoot, handle.getDSHandle().getUUID().toString());

			//
			// The cache directory is divided per the first
			// character of the resource's UUID.
			//
			File bucketDirectory = new File(dataStoreDirectory,
					handle.getUUID().toString().substring(0, 1));

			//
			// Finally, get the actual attachment's file.
			//
			attachmentFile = new File(bucketDirectory, String.format(
					"%s_%s", handle.getUUID().toString(), identifier));
		}
		return attachmentFile;
	}

	/**
	 * Updates the modification time of <tt>file</tt>, logging any failure.
	 * 
	 * @param file
	 *            the file to touch.
	 */
	private void touchQuietly(File file) {
		try {
			// A failed touch only affects eviction order, so it is logged and the read goes on.
			FileUtils.touch(file);
		} catch (IOException io) {
			logger.warning(String.format("Unable to touch %s.", file));
		}
	}

	/**
	 * Orders files by modification time, oldest first; null sorts first.
	 */
	private static class FileAgeComparator implements Comparator<File> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int compare(File one, File two) {
			// Equal timestamps return 0. Arrays.sort on objects is stable, so such files keep
			// their listing order.
			int comparison = 0;
			if (one != null && two != null) {
				if (one.lastModified() < two.lastModified()) {
					comparison = -1;
				} else if (one.lastModified() == two.lastModified()) {
					comparison = 0;
				} else {
					comparison = 1;
				}
			} else if (one != null) {
				comparison = 1;
			} else if (two != null) {
				comparison = -1;
			}
			return comparison;
		}
	}

	/**
	 * CacheCreate is a runnable that places an item in the cache.
	 * 
	 */
	private class CacheCreate implements Runnable {

		/**
		 * The handle of the resource that owns the data; used to locate the
		 * cached file and for logging.
		 */
		private final ResourceHandle handle;

		/**
		 * The identifier of {@link #data}.
		 */
		private final String identifier;

		/**
		 * The data to write into the cache.
		 */
		private final byte[] data;

		/**
		 * Constructs a new CacheCreate instance.
		 * 
		 * @param handle
		 *            the handle of the resource that owns the data; this is
		 *            used to derive the data store UUID and the resource UUID.
		 * @param identifier
		 *            the identifier of the resource attachment.
		 * @param data
		 *            the attachment's data.
		 */
		public CacheCreate(ResourceHandle handle, String identifier, byte[] data) {
			// These checks run on the caller's thread, so a bad argument fails in putAttachment
			// rather than inside the worker.
			if (handle == null) {
				throw new NullPointerException(
						"The handle argument can not be null.");
			}
			this.handle = handle;

			if (identifier == null) {
				throw new NullPointerException(
						"The identifier argument can not be null.");
			}
			this.identifier = identifier;

			if (data == null) {
				throw new NullPointerException("The data argument can not be null.");
			}
			// The array is kept by reference. Changes the caller makes before the worker writes it
			// end up in the file.
			this.data = data;
		}

		/**
		 * Executes this write; the data is persisted to a file.
		 * 
		 * The creation will not be performed if the cache directory or
		 * destination data store directory can not be located.
		 */
		@Override
		public void run() {

			//
			// Get the location within the cache where this attachment will be
			// saved;
			//
			File destinationFile = getAttachmentFile(handle, identifier);
			if (destinationFile != null) {

				/*
				 * Before continuing, ensure that the parent directory exists
				 * (one should be created should it not exist).
				 */
				if (ensureParentDirectoryExists(destinationFile)) {
					// This is reached only when the bucket directory exists. When mkdirs fails,
					// the put is dropped without a log entry.
					try {
						writeData(destinationFile);
					} catch (FileNotFoundException fileNotFound) {
						logger.info("Unable to create cache location.");
					} catch (IOException io) {
						logger.log(Level.INFO,
								"Failed to write data to cache.", io);
					}
				}
			}
		}

		/**
		 * Creates the parent directory of <tt>destination</tt> if it does not
		 * exist yet.
		 * 
		 * @param destination
		 *            the file whose parent directory is required.
		 * @return true if the parent directory exists afterwards.
		 */
		private boolean ensureParentDirectoryExists(File destination) {
			assert destination != null;

			File parentDirectory = destination.getParentFile();
			boolean parentDirectoryExists = parentDirectory.exists();
			if (!parentDirectory.exists()) {
				// mkdirs also creates the data store directory on the first write for that store.
				parentDirectoryExists = parentDirectory.mkdirs();
			}
			return parentDirectoryExists;
		}

		/**
		 * Writes {@link #data} to <tt>destination</tt>.
		 * 
		 * @param destination
		 *            a file that describe the location where {@link #data}
		 *            should be written. It is assumed that
		 *            <tt>destination</tt>'s parent directory exits
		 *            </i>before</i> this method is called.
		 * 
		 * @throws FileNotFoundException
		 *             if <tt>destination</tt> can not be found.
		 * @throws IOException
		 *             if an error occurs while writing the file.
		 */
		private void writeData(File destination) throws FileNotFoundException, IOException {
			OutputStream attachmentOutput = null;
			try {
				// FileOutputStream truncates an existing file, so a second put for the same handle
				// and identifier replaces the earlier content.
				attachmentOutput = new FileOutputStream(destination);
				IOUtils.write(data, attachmentOutput);
				logger.log(Level.INFO, "Created cached item for {0} @ {1}",
						new Object[] { handle.getUUID().toString(), identifier });
			} finally {
				IOUtils.closeQuietly(attachmentOutput);
			}
		}
	}

	/**
	 * CacheReduce is a runnable that reduces the size of a cache.
	 */
	private class CacheReduce implements Runnable {

		/**
		 * The ratio of the cache's capacity that is used as the target size.
		 */
		private final float freeSpaceRatio;

		/**
		 * Constructs a new CacheReduce instance.
		 * 
		 */
		public CacheReduce(float freeSpaceRatio) {
			this.freeSpaceRatio = freeSpaceRatio;
		}

		/**
		 * Deletes older files until the size of the cache is no more than
		 * the target size.
		 * 
		 */
		@Override
		public void run() {

			// The size is -1 when the root is missing or not a directory. That never exceeds the
			// capacity, so nothing is deleted.
			long cacheSize = currentCacheSize();
			// This is capacity times ratio, computed in float and floored; for example,
			// 104,857,600 * 0.5 gives 52,428,800 bytes.
			long targetCacheSize = (long) Math.floor(cacheCapacity * freeSpaceRatio);

			logger.info(String.format("Current cache size is %dKB, target size is %dKB",
					(int) (cacheSize / 1024), targetCacheSize));

			if (cacheRoot != null && cacheRoot.exists() && cacheCapacity > 0) {

				//
				// The cache only needs to be slimmed down if the current
				// size exceeds the upper limit.
				//
				if (cacheSize > cacheCapacity) {

					//
					// Get the list of files within the cache and sort by
					// modification date (older files first).
					//
					Collection<File> cachedFilesCollection = FileUtils.listFiles(
							cacheRoot, null, true);
					// listFiles with null extensions returns every regular file under the root,
					// recursively. Directories are not listed, so emptied bucket directories
					// remain.
					File[] cachedFiles = FileUtils.convertFileCollectionToFileArray(cachedFilesCollection);
					Arrays.sort(cachedFiles, new FileAgeComparator());

					// Deletion starts only once the size exceeds the full capacity, but continues
					// down to the lower target, leaving headroom before the next compaction. The
					// loop also stops after the last file.
					for (int index = 0; cacheSize > targetCacheSize && index < cachedFiles.length; index++) {
						cacheSize -= cachedFiles[index].length();
						cachedFiles[index].delete();
						logger.log(Level.INFO, "Removed {0} from cache ",
								cachedFiles[index].getName());
					}
				}
			}
		}

		/**
		 * Computes the current size of the cache.
		 * 
		 * @return the size of the cache in bytes, or -1 if the cache directory
		 *         does not exist.
		 */
		private long currentCacheSize() {
			long cacheSize = -1;
			if (cacheRoot != null && cacheRoot.exists() && cacheRoot.isDirectory()) {
				cacheSize = FileUtils.sizeOfDirectory(cacheRoot);
			}
			return cacheSize;
		}
	}
}
