package com.cyrolin.dorvevo.util;

import com.google.common.io.Closeables;
import com.cyrolin.dorvevo.model.ApplicationModel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import javax.swing.JFileChooser;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FileUtils;

/**
 * Utility class for several file related operations.
 */
public class FileUtil {

    private static final Logger logger = Logger.getLogger(FileUtil.class.getName());

    /**
     * Generates a hexadecimal CRC-32 hash representing the contents of the given InputStream.
     * @param inputStream The input stream as source for the CRC hash.
     * @return The CRC-32 value as a hexadecimal string
     * @throws IOException If reading the stream fails
     */
    public static String hexCRC32(InputStream inputStream) throws IOException {
        // Long.toHexString drops leading zeros, so the result can be shorter than 8 characters,
        // e.g. a CRC of 0x00ABCDEF yields "abcdef".
        return Long.toHexString(CRC32(inputStream));
    }

    /**
     * Generates a CRC-32 hash code based on the contents of the given inputStream.
     * @param inputStream The input stream as source for the CRC hash.
     * @return long
     */
    public static long CRC32(InputStream inputStream) throws IOException {

        // Reads the stream to its end and leaves it open; the caller closes it. An empty stream
        // gives 0.
        CRC32 crc = new CRC32();

        // Buffer to convert stream of data
        byte[] buf = new byte[4096];
        int bytesRead = 0;

        // Add the data to the CRC32 until all bytes have been read
        while ((bytesRead = inputStream.read(buf)) != -1) crc.update(buf, 0, bytesRead);

        return crc.getValue();
    }

    /**
     * Any exception is swallowed and null is returned, including the one raised for a null data
     * array.
     */
    public static String hexMD5(byte[] data) {
        String hexMD5 = null;
        try {
            hexMD5 = hexMD5(new ByteArrayInputStream(data));
        } catch (Exception ex) {
        }
        return hexMD5;
    }

    /**
     * Generates a hexadecimal string representing a MD5 digest based on the stream
     */
    public static String hexMD5(InputStream inputStream) throws NoSuchAlgorithmException, IOException {
        return hexMD5(MD5Digest(inputStream));
    }

    /**
     * Generates a hexadecimal string representing the given MD5 digest
     */
    public static String hexMD5(MessageDigest md5Digest) {

        // The check runs before digest(), so a rejected digest is left unconsumed.
        if (!md5Digest.getAlgorithm().equals("MD5")) {
            throw new IllegalArgumentException("Given digest is not a MD5 digest");
        }

        // digest() completes and resets the digest, so a second call on the same object yields the
        // hash of empty input, not the same string again.
        byte[] sum = md5Digest.digest();

        StringBuffer hexString = new StringBuffer();

        for (int loop = 0; loop < sum.length; loop++) {

            // %02x prints a byte as its unsigned value padded to two digits, e.g. -1 becomes "ff"
            // and 10 becomes "0a", so an MD5 always gives 32 characters.
            hexString.append(String.format("%02x", sum[loop]));
        }

        return hexString.toString();
    }

    /**
     * Generates a MD5 digest based on the contents of the given inputStream.
     * @param inputStream The input stream as source for the MD5 digest.
     * @return MessageDigest
     */
    public static MessageDigest MD5Digest(InputStream inputStream) throws NoSuchAlgorithmException, IOException {

        // A new digest is created on every call; the stream is read to its end and not closed.
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        md5Digest.reset();

        // Buffer to convert stream of data
        byte[] buf = new byte[4096];
        int bytesRead = 0;

        // Add the data to the digest until all bytes have been read
        while ((bytesRead = inputStream.read(buf)) != -1) md5Digest.update(buf, 0, bytesRead);

        return md5Digest;
    }

    /**
     * Generates a MD5 hash code based on the contents of the given inputStream.
     * @param inputStream The input stream as source for the MD5 hash.
     * @return byte[]
     */
    public static byte[] MD5(InputStream inputStream) throws NoSuchAlgorithmException, IOException {
        return MD5Digest(inputStream).digest();
    }

    public static byte[] MD5(byte[] buffer) throws NoSuchAlgorithmException, IOException {

        ByteArrayInputStream input = null;

        try {
            input = new ByteArrayInputStream(buffer);
            return MD5(input);
        } finally {
            Closeables.closeQuietly(input);
        }
    }

    public static byte[] MD5(File file) throws NoSuchAlgorithmException, IOException {

        FileInputStream input = null;

        try {
            input = new FileInputStream(file);
            return MD5(input);
        } finally {
            // closeQuietly ignores a null stream and close errors, so a missing file surfaces as
            // the FileNotFoundException from the constructor rather than as a failure while
            // closing.
            Closeables.closeQuietly(input);
        }
    }

    /**
     * A manual byte to byte copy of data from the given Input Stream to the given OutputStream. This will read all the bytes
     * from the input stream to the end of the stream. This method will NOT close the streams and will leave the streams
     * open if an exception occurs.
     *
     * @param input  The input stream to read data from
     * @param output The output stream to write the data to
     * @throws IOException If an IO error occurs when reading or writing the streams
     */
    public static void cp(InputStream input, OutputStream output) throws IOException {

        // Source of data
        byte[] buffer = new byte[4096];
        int bytesRead = 0;


        // Each write covers only bytesRead bytes; the rest of the buffer may still hold data from
        // an earlier read.
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        // Only the output is flushed; neither stream is closed, so the caller keeps ownership of
        // both.
        output.flush();
    }

    /**
     * Tests a File object to determine whether or not it is writable.
     *
     * @param file The File object to test
     * @return boolean true if the file is writable, false otherwise
     */
    public static boolean isWritable(File file) {
        // Returns false for null and when no ancestor of the path exists. A path that does not
        // exist yet is judged by its nearest existing ancestor.
        boolean result = false;

        // If there is an actual file object
        if (file != null) {

            // Find a file or directory that serves as the basis for the file object
            while (file != null && !file.exists()) file = file.getParentFile();

            // No existing ancestor could be found
            if (file == null) return result;

            // If the basic element of the file object exists, determine if it
            // can be writable by the user program
            if (file.isFile()) {

                result = file.canWrite();

                if (result) {
                    // Opening in append mode tests write access without truncating the file's
                    // contents.
                    try {
                        // Try to open the file stream. The IOException will occur
                        // if an OS process is writing to the file
                        new FileOutputStream(file, true).close();

                    } // If an IOException occurs, then assume that the file is not writable
                    catch (IOException ioe) {

                        ioe.printStackTrace();
                        result = false;
                    }
                }

            } // Else basic element is a directory
            else {
                // If the directory is writable by the program automatically
                result = file.canWrite();

                // Else if the directory cannot be automatically determined to be writable or
                // not so attempt to create and delete a dummy file
                if (!result) {
                    // Construct a potential file based on the directory and a unique filename
                    File testFile = new File(file, file.getName() + "-test-" + System.currentTimeMillis());

                    // Both directory tests work on the directory itself: its canWrite flag and,
                    // failing that, a probe file such as "Books-test-<millis>" created inside the
                    // directory.
                    try {
                        boolean created = testFile.createNewFile();

                        if (created) result = true;

                    } // If an exception occurs. Assume that the file is not writable
                    catch (IOException ioe) {
                        logger.log(Level.WARNING, "Unable to test file", ioe);
                    }
                    // Make sure that the test file is deleted
                    finally {
                        // Runs whether creation succeeded or threw, so the probe file is removed
                        // in either case.
                        testFile.delete();
                    }
                }

            }
        }

        return result;
    }

    /**
     * Returns a unique, unused temporary file.
     * <p/>
     * Generates a unique, unused filename by combining "ezb", followed by a random number, and ".db".
     *
     * @return The File reference of the temporary file
     */
    public static File getTemporaryFile() {

        // Retrieve the temporary directory
        String tempDirPath = System.getProperty("java.io.tmpdir");
        // When java.io.tmpdir is unset, tempDirectory stays null and the name resolves against the
        // working directory.
        String tempPath = null;
        File tempDirectory = null;
        File tempFile = null;

        // Create a seeder using the current time in milliseconds
        Random random = new Random(System.currentTimeMillis());

        // If there is a temporary path, then create the temporary directory file
        if (tempDirPath != null) tempDirectory = new File(tempDirPath);

        // Only a name is chosen; the file is not created, so the name is known to be free only at
        // the moment of the exists() check. Math.abs(Integer.MIN_VALUE) stays negative, giving a
        // name such as "ezb-2147483648.db".
        do {
            // Set the filename to be "ezb", followed by the absolute value of a random int, and ".db"
            tempPath = "ezb" + Math.abs(random.nextInt()) + ".db";

            // Create a file at the temporary location
            tempFile = new File(tempDirectory, tempPath);

            // If a unique, unused filename has not been found
        } while (tempFile.exists());

        return tempFile;
    }

    /**
     * Tests to determine whether there is enough space on the same file system as the given file.
     *
     * @param targetFile   The file use when comparing file systems
     * @param requiredSpace The disk space required for the target file's file system
     * @return boolean true if there is enough space, false otherwise
     */
    public static boolean testFileSystemSpace(File targetFile, long requiredSpace) throws IOException {

        // Determine the basic path to the given file
        File freeSpacePath = new File(targetFile.getPath());

        // Go through all the parent directories, stopping when the first directory
        // is found and assume that it is on the same file system as the target file
        while ((freeSpacePath != null) && (!freeSpacePath.exists())) freeSpacePath = freeSpacePath.getParentFile();

        // If a free space path can be established
        if (freeSpacePath != null) {
            // freeSpaceKb reports kilobytes, so requiredSpace must be given in kilobytes as well.
            // The test is strict: a requiredSpace equal to the free amount returns false. A failed
            // lookup returns true, and only a path with no existing ancestor throws.
            try {
                // Determine the free space on the file system of the free space path
                long freeSpace = FileSystemUtils.freeSpaceKb(freeSpacePath.getAbsolutePath());

                // If required space is less than the amount of free space
                return requiredSpace < freeSpace;

            } // If an exception occurs while trying to read the free space, then
            // just indicate that there is enough space, although this may not
            // be the case
            catch (IOException ioe) {
                logger.log(Level.WARNING, "IOException occurred while trying to determine the amount for free space.", ioe);
                return true;
            }
        } else throw new IOException("Could not find a valid path");
    }

    /**
     * Shows File chooser which only allows directories.
     *
     * @param parent      The Dialog or Frame that will be the parent of the modal file chooser dialog.
     * @param title       The name of the file chooser.
     * @param startDirectory The default directory chosen to navigate to when the dialog initially shows
     * @return File The directory chosen.
     */
    public static File chooseDirectory(Component parent, String title, File startDirectory) {

        // Returns null when the user cancels either dialog. On OS X the parent must be a Frame or
        // Dialog, otherwise IllegalArgumentException is thrown.
        File directory = null;

        // If the interface is the native aqua on Mac OS X
        if (ApplicationModel.IS_OSX) {
            directory = chooseDirectoryAqua(parent, title, startDirectory);
        } // Else OS is not Mac OS X so show the standard java file chooser
        else {
            directory = chooseDirectoryJava(parent, title, startDirectory);
        }

        return directory;
    }

    /**
     * Write a collection of something to an output disk file.
     *
     * @param file   The output disk file which is to be written to.
     * @param list   The collection of objects to write.
     * @param append Whether the list should be appended to the existing file instead of overwriting.
     * @throws IOException If the file cannot be written
     */
    public static void writeLines(File file, Collection list, boolean append) throws IOException {

        FileOutputStream fos = null;

        try {
            // If the directory for the file does not exist, then create it
            if (!file.exists() && file.getParentFile() != null) {
                // mkdirs also returns false when the parent already exists, so "Failed" in the log
                // is not by itself an error; a real failure shows up when the stream below is
                // opened.
                boolean success = file.getParentFile().mkdirs();
                logger.finest("Creating directory " + file.getParent() + (success ? ": OK" : ": Failed"));
            }

            fos = new FileOutputStream(file, append);
            PrintStream stream = new PrintStream(fos);

            // Null elements are skipped; every other element is written with toString() and the
            // platform line separator.
            for (Object object : list) {
                if (object != null) {
                    stream.println(object.toString());
                }
            }
        } finally {
            if (fos != null) fos.close();
        }
    }

    /**
     * Create parent directories for the given file.
     *
     * @param file The file whose parent directories are created
     * @throws IOException If the directories cannot be created
     */
    public static void createParents(File file) throws IOException {
        createDirectory(file.getParentFile());
    }


    /**
     * Create the given directory.
     *
     * @param directory The directory to create
     * @throws IOException If the directory cannot be created
     */
    public static void createDirectory(File directory) throws IOException {
        // An existing path passes even when it is a regular file rather than a directory.
        if (!directory.exists()) {
            boolean createdDirectory = directory.mkdirs();
            if (!createdDirectory) {
                throw new IOException(String.format("Failed to created directory \"%s\".", directory.getAbsolutePath()));
            }
        }
    }

    /**
     * Move the given inputFile to the outputDirectory.
     *
     * @param inputFile       The file to move.
     * @param outputDirectory The directory to move the inputFile to.
     * @param createBackup    Whether a backup of the file to be overwritten should be created.
     * @throws IOException If the move fails
     */
    public static void moveFileToDirectory(File inputFile, File outputDirectory, boolean createBackup) throws IOException {
        // See if a file already exists in the outputDirectory with the same name
        File outputFile = new File(outputDirectory, inputFile.getName());

        // If desired backup a pre-existing file to the outputDirectory
        if (createBackup && outputFile.exists()) {

            // The name has second resolution, so two backups made within the same second go into
            // the same folder. Without createBackup an existing file of the same name is not moved
            // aside, and the move below fails because commons-io refuses to overwrite.
            File backupDirectory = new File(outputDirectory, "Backup " + new SimpleDateFormat("MMddyyyyHHmmss").format(new Date()));

            // Move the file to the backup directory
            FileUtils.moveFileToDirectory(outputFile, backupDirectory, true);
        }

        // Move the inputFile to the outputDirectory, creating the directory if needed
        FileUtils.moveFileToDirectory(inputFile, outputDirectory, true);

    }

    /**
     * Shows File chooser which only allows directories. This method is only used with the Mac OS X aqua interface.
     *
     * @param parent      The Dialog or Frame that will be the parent of the modal file chooser dialog.
     * @param title       The name of the file chooser.
     * @param startDirectory The default directory chosen to navigate to when the dialog initially shows
     * @return File The directory chosen.
     */
    private static File chooseDirectoryAqua(Component parent, String title, File startDirectory) {

        File directory = null;
        FileDialog fileDialog = null;
        String selectedDirectory = null;
        String selectedFile = null;

        // A FileDialog can only be built on a Frame or Dialog owner.
        if (!(parent instanceof Frame) && !(parent instanceof Dialog)) {
            throw new IllegalArgumentException("Allowable parents are Frame and Dialog only.");
        }

        // The property must be set before the dialog is shown; the finally block restores "false"
        // so later FileDialogs in the application pick files again.
        try {
            // Because the awt.FileDialog of the Aqua interface allows both files and directories, this property
            // is set to true to indicate that only directories should be shown
            System.setProperty("apple.awt.fileDialogForDirectories", "true");

            if (parent instanceof Frame)
                fileDialog = new FileDialog((Frame) parent);
            else fileDialog = new FileDialog((Dialog) parent);

            fileDialog.setTitle(title);

            if (startDirectory != null) fileDialog.setDirectory(startDirectory.getAbsolutePath());

            // FileDialog is modal, so this blocks until the user closes it.
            fileDialog.setVisible(true);

            selectedDirectory = fileDialog.getDirectory();
            selectedFile = fileDialog.getFile();

            // The dialog reports the chosen folder as a file name inside its parent directory, so
            // both parts are joined. Either part is null on cancel, which returns null.
            if ((selectedDirectory != null) && (selectedFile != null))
                directory = new File(selectedDirectory + File.separator + selectedFile);

        } // Set the AWT properties back to false after this method completes
        finally {
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
        }

        return directory;
    }

    /**
     * Shows File chooser which only allows directories. This method uses a standard java JFileChooser.
     *
     * @param parent      The Dialog or Frame that will be the parent of the modal file chooser dialog.
     * @param title       The name of the file chooser.
     * @param startDirectory The default directory chosen to navigate to when the dialog initially shows
     * @return File The directory chosen.
     */
    private static File chooseDirectoryJava(Component parent, String title, File startDirectory) {

        File directory = null;

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(title);

        if (startDirectory != null) fileChooser.setCurrentDirectory(startDirectory);

        // Any result other than APPROVE_OPTION, such as cancel or an error, returns null.
        int returnValue = fileChooser.showDialog(parent, "Select");

        if (returnValue == JFileChooser.APPROVE_OPTION) directory = fileChooser.getSelectedFile();

        return directory;
    }
}
