/*
 * Asks an update server what to change in the jar and native directories, then carries out its
 * instructions. checkForProgramUpdates builds a request URL from the installed program version and
 * the Java and OS properties, and downloads the reply into memory. getUpdateList splits the reply
 * into pipe-separated lines. Each line either adds a release note, deletes a file, or downloads a
 * replacement that is kept only if its MD5 checksum matches the listed one. Files are matched by
 * their name with the version removed, so a single entry covers every installed version of that
 * file.
 */
package com.cyrolin.dorvevo.splash;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to check for updates to the application and update/delete
 * the files required by the application as necessary.  It requires files to be
 * listed using a specific filename format which includes the version number of
 * the file, i.e. <filename>-<version>.<extension>.
 */
public class ProgramUpdateHandler {

	Logger logger = Logger.getLogger(ProgramUpdateHandler.class.getName());

	/** Directory where jar files are located */
	File jarDirectory = null;
	/** Directory where native library files are located */
	File nativeDirectory = null;
	/** List of release notes retrieved from update server */
	private List<String> releaseNotes = new LinkedList<String>();

	
	public ProgramUpdateHandler(File jarDirectory, File nativeDirectory) {
		this.jarDirectory = jarDirectory;
		this.nativeDirectory = nativeDirectory;
	}
	
	/**
	 * Requests the update instructions from the update server and carries them out
	 * 
	 * @return True if any file was updated or deleted, false otherwise
	 */
	public boolean checkForProgramUpdates() {
		boolean methodResult = false;
		URL url = null;
		ByteArrayOutputStream urlContents = null;
		List<String[]> updateList = null;
	
		// A system property named update.url takes precedence over the one in the bundled
		// program-update.properties.
		String urlString = System.getProperty("update.url");
		if(urlString == null) {
			urlString = ProgramUpdateProperties.getInstance().getProperty("update.url");
		}
		// The installed version is read from the file name; when neither base name matches any
		// file, the server is sent "none".
		File programFile = getCurrentFile("dorvevo-application", jarDirectory);
		if(programFile == null) {
			programFile = getCurrentFile("stages-application", jarDirectory);
		}
		String paramString = "?program-version=" + (programFile != null ? programFile.getName() : "none")
				+ "&java-version=" + System.getProperty("java.version")
				+ "&os-name=" + System.getProperty("os.name")
				+ "&os-version=" + System.getProperty("os.version");
		// Whitespace becomes underscores so property values with spaces can go in the query, e.g.
		// os-name=Windows 10 becomes os-name=Windows_10.
		paramString = paramString.replaceAll("\\s", "_");
		
		try {
			url = new URL(urlString + paramString);
		}catch(MalformedURLException mfe) {
			logger.log(Level.WARNING, "", mfe);
		}
		if(url != null) {
			logger.info(String.format("Sending update request: %s", url.toExternalForm()));
			urlContents = getURLContents(url);
		}
		logger.info(String.format("URL contents: %s", urlContents));
		if(urlContents != null)
			updateList = getUpdateList(urlContents);
		
		if(updateList != null && updateList.size() > 0) {
			for(String[] updateData : updateList) {
				
				// Token order is action|destination|file name|autodownload|url|checksum, and
				// message lines are message|text; any other action skips the line.
				String actionValue = updateData[0].trim();
				if(!"update".equals(actionValue)
						&& !"delete".equals(actionValue)
						&& !"message".equals(actionValue)) {
					logger.warning("Invalid action value in update data");
					continue;
				}
				if("message".equals(actionValue)) {
					processMessageData(updateData);
					continue;
				}
				
				String destValue = null;
				File destDir = null;
				String targetName = null;
				// A line with fewer than three tokens raises ArrayIndexOutOfBoundsException here,
				// which the catch below logs before skipping the line.
				try {
					destValue = updateData[1].trim();
					if("jar-path".equals(destValue)) {
						destDir = jarDirectory;
					}else if("nativeDir".equals(destValue)) {
						destDir = nativeDirectory;
					}else {
						// Only the keywords jar-path and nativeDir are accepted as destinations.
						throw new Exception("Invalid destination value in update data");
					}
					// The listed name, e.g. dorvevo-application-1.4.jar, becomes the base name
					// dorvevo-application, which selects the installed file of any version.
					targetName = getTargetName(updateData[2].trim());
					if(targetName == null) {
						throw new Exception("Invalid target name in update data");
					}
				}catch(Exception e) {
					logger.log(Level.WARNING, "", e);
					continue;
				}
				File currentFile = getCurrentFile(targetName, destDir);
				// A delete that finds no installed file, or whose delete fails, leaves the result
				// unchanged.
				if("delete".equals(actionValue)) {
					if(currentFile != null) {
						if(currentFile.delete())
							methodResult = true;
					}
				}else if(processUpdateData(updateData, destDir, currentFile)) {
					methodResult = true;
				}
			}
		}
		
		return methodResult;
	}
	
	/**
	 * Gets list of release notes retrieved from program update server
	 * 
	 * @return List of release notes retrieved from update server
	 */
	public List<String> getReleaseNotes() {
		return releaseNotes;
	}
	
	/**
	 * Processes release note messages from the update server
	 * 
	 * @param messageData		Data array containing the release note message
	 */
	private void processMessageData(String[] messageData) {
		// Exactly two tokens are required, so a note that contains a pipe character is split and
		// then rejected.
		if(messageData.length != 2) {
			logger.warning("Invalid parameters in message data");
			return;
		}
		String message = messageData[1];
		releaseNotes.add(message);
	}
	
	/**
	 * Processes update instructions from the update server
	 * 
	 * @param updateData		Data array containing update instructions
	 * @param destDir			Target directory containing the file to update
	 * @param currentFile		The file to be updated
	 * @return True if the file was successfully updated, false otherwise
	 */
	private boolean processUpdateData(String[] updateData, File destDir, File currentFile) {
		boolean methodResult = false;
		// All six tokens are needed; the checksum in token 5 is compared without regard to case.
		if(updateData.length != 6) {
			logger.warning("Invalid parameters in update data");
			return methodResult;
		}
		// Boolean.valueOf is true only for the text "true", in any case, so any other value leaves
		// the file alone.
		boolean updateAutoDownload = Boolean.valueOf(updateData[3].trim());
		if(!updateAutoDownload) {
			logger.info("Update autodownload is false");
			return methodResult;
		}
		URL updateLocation = null;
		try {
			updateLocation = new URL(updateData[4].trim());
		}catch(MalformedURLException e) {
			logger.log(Level.WARNING, "", e);
			return methodResult;
		}
		
		String updateChecksum = updateData[5].trim();
		boolean downloadNeeded = true;
		// When the installed file already has the listed checksum, nothing is downloaded. A null
		// currentFile cannot be opened, so getMD5Checksum returns an empty string.
		if(getMD5Checksum(currentFile).equalsIgnoreCase(updateChecksum))
			downloadNeeded = false;
			
		if(downloadNeeded) {
			String updateFilePath = updateLocation.getFile();
			// The last path segment is the final file name, e.g. .../dorvevo-application-1.4.jar
			// gives dorvevo-application-1.4.jar.
			String updateFileName = updateFilePath.substring(updateFilePath.lastIndexOf("/") + 1);
			File newFile = downloadFile(updateLocation, destDir);
			logger.info("Updating " + updateFileName + "...");
			if(newFile != null) {
				if(updateChecksum.equalsIgnoreCase(getMD5Checksum(newFile))) {
					logger.info("Update checksum matched...");
					// The old version is deleted first because its name carries a different
					// version and the rename would not replace it.
					if(currentFile != null)
						currentFile.delete();
					// The method reports success only when the verified .tmp file takes its final
					// name.
					methodResult = newFile.renameTo(new File(destDir + File.separator + updateFileName));
				}else {
					logger.info("Update checksum did not match...");
					// A download whose checksum does not match is removed, and the installed file
					// stays in place.
					newFile.delete();
				}
			}
		}
		return methodResult;
	}
	
	/**
	 * Downloads a file using the provided URL to the given destination directory
	 * 
	 * @param updateLocation		Source of file to download
	 * @param destDir				Destination directory for downloaded file
	 * @return A reference to the new file
	 */
	private File downloadFile(URL updateLocation, File destDir) {
		File retFile = null;
		FileOutputStream fos = null;
		
		ByteArrayOutputStream fileOutput = getURLContents(updateLocation);
		
		if(fileOutput != null) {
			String locationName = updateLocation.getFile();
			String fileName = locationName.substring(locationName.lastIndexOf("/") + 1);
			// The download is written under a .tmp suffix so getCurrentFile still finds the old
			// version until the checksum has been checked.
			retFile = new File(destDir + File.separator + fileName + ".tmp");
			try {
				fos = new FileOutputStream(retFile);
				fileOutput.writeTo(fos);
			}catch(IOException ioe) {
				logger.log(Level.WARNING, "Download failed.", ioe);
			}finally {
				try {
					if(fos != null)
						fos.close();
				}catch(IOException ex) {}
			}
		}

		return retFile;
	}
	
	/**
	 * Returns the MD5 checksum for the given file
	 * 
	 * @param file		The file to calculate the checksum for
	 * @return MD5 checksum
	 */
	private String getMD5Checksum(File file) {
		// If the file cannot be opened or read, the method logs a warning and returns an empty
		// string or a digest of what was read.
		String result = "";
		InputStream fis =  null;
		MessageDigest complete = null;
		
        try{
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8096];
            int numRead = 0;
            complete = MessageDigest.getInstance("MD5");
            do{
                numRead = fis.read(buffer);
                if (numRead > 0){
                    complete.update(buffer, 0, numRead);
                }
            }while(numRead != -1);
        }catch(Exception e) {
        	logger.warning(e.getMessage());
        }finally {
        	try {
        		if(fis != null)
        			fis.close();
        	}catch(IOException ioe) {}
        }
        if(complete != null) {
            byte[] digest = complete.digest();
            for(int i=0; i < digest.length; i++) {
            	// Adding 0x100 forces three hex digits, and substring(1) keeps the last two with a
            	// leading zero, e.g. byte 0x0a gives 266, "10a", then "0a".
            	result += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring(1);
            }
        }
        return result;
	}

	/**
	 * Gets the current file to update
	 * 
	 * @param targetName		Name of file to update
	 * @param destDir			Destination directory of file to update
	 * @return Reference to file to update
	 */
	private File getCurrentFile(String targetName, File destDir) {
		File currentFile = null;
		// The prefix test is a cheap filter, and the exact base-name test rejects longer names,
		// e.g. target dorvevo does not match dorvevo-application-1.0.jar. If several versions
		// match, the one listed last is returned.
		for(File file : destDir.listFiles()) {
			if(file.getName().startsWith(targetName) && targetName.equals(getTargetName(file.getName()))) {
				currentFile = file;
			}
		}
		return currentFile;
	}

	/**
	 * Retrieves the contents of the given URL as a ByteArrayOutputStream
	 * 
	 * @param url		URL to retrieve contents from
	 * @return Contents of the URL
	 */
	private ByteArrayOutputStream getURLContents(URL url) {
		URLConnection urlConnection = null;
		InputStream urlInput = null;
		byte[] buffer = new byte[8096];
		int bytesDownloaded = 0;
		ByteArrayOutputStream urlContents = null;
		
		if(url != null) {
			try {
				urlConnection = url.openConnection();
				// Only the connect wait is bounded, at 3000 ms. The whole body is then buffered in
				// memory.
				urlConnection.setConnectTimeout(3000);
				urlInput = urlConnection.getInputStream();
				urlContents = new ByteArrayOutputStream();
				while((bytesDownloaded = urlInput.read(buffer)) != -1) {
					urlContents.write(buffer, 0, bytesDownloaded);
				}
			}catch(IOException ioe) {
				logger.warning(ioe.getMessage());
				// A failed read returns null instead of partial content, so callers treat it as no
				// reply.
				urlContents = null;
			}finally {
				try {
					if(urlInput != null)
						urlInput.close();
				}catch(IOException ioe) {}
			}
		}
		
		return urlContents;
	}

	/**
	 * Parses the retrieved URL contents to determine the instructions to carry out
	 * 
	 * @param urlContents		Contents of the URL retrieved from the update server
	 * @return List of instructions to carry out from the update server
	 */
	private List<String[]> getUpdateList(ByteArrayOutputStream urlContents) {
		List<String[]> updateList = new LinkedList<String[]>();
		ByteArrayInputStream urlContentsInput = null;
		BufferedReader reader = null;
		
		try {
			urlContentsInput = new ByteArrayInputStream(urlContents.toByteArray());
			reader = new BufferedReader(new InputStreamReader(urlContentsInput));
			String dataLine = null;
			while((dataLine = reader.readLine()) != null) {
				// The pipe is escaped because split takes a regular expression.
				String[] tokens = dataLine.split("\\|");
				updateList.add(tokens);
			}
		}catch(Exception ex) {
			logger.warning(ex.getMessage());
			updateList = null;
		}finally {
			try {
				if(reader != null)
					reader.close();
			}catch(IOException ioe) {}
			try {
				if(urlContentsInput != null)
					urlContentsInput.close();
			}catch(IOException ioe) {}
		}
		
		return updateList;
	}
	
	/**
	 * Determines the target filename based upon the filename found in
	 * the update files section.
	 * 
	 * @param fileName		Name of file to update
	 * @return Target name of file to update
	 */
	private String getTargetName(String fileName) {
		String targetName = null;
		//In order to calculate the target file name to update, we cut off the version number
		//and file extension.  This works regardless if the version number has dots
		try {
			//If the file name has a dash we cut off the version string based upon it
			if(fileName.lastIndexOf("-") != -1) {
				// Everything before the last dash is kept, e.g. stages-application-2.0.1.jar gives
				// stages-application, even when the version contains dots.
				targetName = fileName.substring(0, fileName.lastIndexOf("-"));
			//Otherwise, we cut off the file extension
			}else {
				// With no dash the extension is removed, e.g. notes.txt gives notes. A name with
				// neither throws here, and the method returns null.
				targetName = fileName.substring(0, fileName.lastIndexOf("."));
			}
		}catch(Exception e) {
			logger.warning(e.getMessage());
		}
		return targetName;
	}
}
