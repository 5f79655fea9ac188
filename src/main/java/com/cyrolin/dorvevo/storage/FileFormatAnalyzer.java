package com.cyrolin.dorvevo.storage;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.VersionConstants;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.SQLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * This object understands how to find the file format version from provided files.  Versions
 * 7 and 8 are zip archives containing the book data file; versions 9 through 13 are SQLite
 * databases.
 */
public class FileFormatAnalyzer {

    /**
     * Extension that marks a version 7 candidate; compared without regard to case.
     */
    private static final String JAR_EXTENSION = "jar";

    /**
     * Either this extension or the export extension below makes a file a version 8 candidate.
     */
    private static final String DORVEVO_FILE_EXTENSION = "ezb";

    private static final String DORVEVO_EXPORT_FILE_EXTENSION = "ezx";

    /**
     * Name of the zip entry whose presence confirms versions 7 and 8; only an entry at the archive
     * root matches, since entry names carry their directory path.
     */
    private static final String BOOK_DATA_FILE = "BookData.xml";

    /**
     * Marker table of version 9 files; table names are compared without regard to case.
     */
    private static final String DORVEVO_NINE_TABLE = "LIBRARY_METADATA";

    private static final String DORVEVO_TEN_TABLE = "DataStoreMetaData";

    private static final String DORVEVO_ELEVEN_TABLE = "handle";

    private final Logger logger;

    /**
     * Creates a new format analyzer for ezb files.
     */
    public FileFormatAnalyzer() {
        super();
        this.logger = Logger.getLogger(FileFormatAnalyzer.class.getName());
    }

    /**
     * Returns the file format version of the supplied file, or zero if it is not recognized.
     *
     * @param candidate must not be null
     */
    public int findFileVersion(File candidate) {
        // Result is UNKNOWN_VERSION unless one of the checks below passes.
        Preconditions.checkNotNull(candidate);
        int fileVersion = VersionConstants.UNKNOWN_VERSION;
        // The order of the checks matters: 9 and 10 are tested before 11 to 13, so a database
        // holding both LIBRARY_METADATA and handle is reported as version 9. A file with an ezb
        // extension that is not a zip with the book data file goes on to the SQLite checks.
        if(this.isDorvevoSevenFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_SEVEN;
        }
        else if(this.isDorvevoEightFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_EIGHT;
        }
        else if(this.isDorvevoNineFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_NINE;
        }
        else if(this.isDorvevoTenFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_TEN;
        }
        else if(this.isDorvevoElevenFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_ELEVEN;
        }
        else if(this.isDorvevoTwelveFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_TWELVE;
        }
        else if(this.isDorvevoThirteenFormat(candidate)) {
            fileVersion = VersionConstants.DORVEVO_THIRTEEN;
        }
        return fileVersion;
    }

    /* Version 7 files use the .jar extension and contain the book data file. */
    private boolean isDorvevoSevenFormat(File candidate) {
        boolean isDorvevoSevenFormat = false;
        // getExtension returns the text after the last dot, so "book.JAR" matches and a name with
        // no dot gives an empty extension that matches nothing.
        String extension = FilenameUtils.getExtension(candidate.getName());
        if(FileFormatAnalyzer.JAR_EXTENSION.equalsIgnoreCase(extension)) {
            FileInputStream fileIn = null;
            ZipInputStream zipIn = null;
            try {
                fileIn = new FileInputStream(candidate);
                zipIn = new ZipInputStream(fileIn);
                // getNextEntry returns null after the last entry, which ends the scan when no
                // entry matches.
                for(ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                    if(entry.getName().equalsIgnoreCase(FileFormatAnalyzer.BOOK_DATA_FILE)) {
                        isDorvevoSevenFormat = true;
                        break;
                    }
                }
            }
            catch(Exception generic) {
                this.logger.log(Level.WARNING, "While looking for DorveVo 7 file format.", generic);
            }
            finally {
                // The zip stream is closed before the file stream, and closeQuietly accepts null,
                // which covers a failed open before either stream was assigned.
                IOUtils.closeQuietly(zipIn);
                IOUtils.closeQuietly(fileIn);
            }
        }
        return isDorvevoSevenFormat;
    }

    /* Version 8 is distinguishable by its use of the ezb or ezx file extension and its containing
    the expected book data file. */
    private boolean isDorvevoEightFormat(File candidate) {
        boolean isDorvevoEightFormat = false;
        String extension = FilenameUtils.getExtension(candidate.getName());
        if(FileFormatAnalyzer.DORVEVO_FILE_EXTENSION.equalsIgnoreCase(extension)
                || FileFormatAnalyzer.DORVEVO_EXPORT_FILE_EXTENSION.equalsIgnoreCase(extension)) {
            FileInputStream fileIn = null;
            ZipInputStream zipIn = null;
            try {
                fileIn = new FileInputStream(candidate);
                zipIn = new ZipInputStream(fileIn);
                for(ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                    if(entry.getName().equalsIgnoreCase(FileFormatAnalyzer.BOOK_DATA_FILE)) {
                        isDorvevoEightFormat = true;
                        break;
                    }
                }
            }
            catch(Exception generic) {
                this.logger.log(Level.WARNING, "While looking for DorveVo 8 file format.", generic);
            }
            finally {
                IOUtils.closeQuietly(zipIn);
                IOUtils.closeQuietly(fileIn);
            }
        }
        return isDorvevoEightFormat;
    }

    /* Version 9 files are SQLite databases.  The format is file extension-neutral.  The
    required table is called LIBRARY_METADATA */
    private boolean isDorvevoNineFormat(File candidate) {
        boolean isDorvevoNineFormat = false;
        Connection connection = null;
        try {
            // Each SQLite check opens a fresh connection, so a version 13 file is opened by the
            // five checks from 9 to 13 in turn.
            connection = this.openSqliteConnection(candidate);
            isDorvevoNineFormat = this.containsTable(connection, FileFormatAnalyzer.DORVEVO_NINE_TABLE);
        }
        catch(ClassNotFoundException classNotFound) {
            this.logger.log(Level.WARNING, "Unable to determine file format", classNotFound);
        }
        catch(SQLException sql) {
            this.logger.log(Level.WARNING, "While looking for DorveVo 9 file format.", sql);
        }
        finally {
            // Runs on every path, so the connection is closed even when the table lookup throws.
            SQLUtil.closeQuietly(connection);
        }
        return isDorvevoNineFormat;
    }

    /* Version 10 files contain the DataStoreMetaData table. */
    private boolean isDorvevoTenFormat(File candidate) {
        boolean isDorvevoTenFormat = false;
        Connection connection = null;
        try {
            connection = this.openSqliteConnection(candidate);
            isDorvevoTenFormat = this.containsTable(connection, FileFormatAnalyzer.DORVEVO_TEN_TABLE);
        }
        catch(ClassNotFoundException classNotFound) {
            this.logger.log(Level.WARNING, "Unable to determine file format", classNotFound);
        }
        catch(SQLException sql) {
            this.logger.log(Level.WARNING, "Unable to determine file format", sql);
        }
        finally {
            SQLUtil.closeQuietly(connection);
        }
        return isDorvevoTenFormat;
    }

    /* Version 11 files contain the handle table and have a user_version value of 1. */
    private boolean isDorvevoElevenFormat(File candidate) {
        boolean containsExpectedTable = false;
        boolean hasExpectedVersion = false;
        Connection connection = null;
        try {
            connection = this.openSqliteConnection(candidate);
            containsExpectedTable = this.containsTable(connection,
                    FileFormatAnalyzer.DORVEVO_ELEVEN_TABLE);
            // Both conditions are read before the connection closes; a failure in either leaves
            // its flag false, so the file is rejected.
            hasExpectedVersion = this.hasUserVersion(connection, SQLiteDataStore.VERSION_ELEVEN_USER_VERSION);
        }
        catch(ClassNotFoundException classNotFound) {
            this.logger.log(Level.WARNING, "Unable to determine file format", classNotFound);
        }
        catch(SQLException sql) {
            this.logger.log(Level.WARNING, "Unable to determine file format", sql);
        }
        finally {
            SQLUtil.closeQuietly(connection);
        }
        // The handle table alone is not enough, since versions 12 and 13 have it too; the
        // user_version must also match.
        return containsExpectedTable && hasExpectedVersion;
    }

    /* Version 12 files contain the handle table and have a user_version value of 12. */
    private boolean isDorvevoTwelveFormat(File candidate) {
        boolean containsExpectedTable = false;
        boolean hasExpectedVersion = false;
        Connection connection = null;
        try {
            connection = this.openSqliteConnection(candidate);
            containsExpectedTable = this.containsTable(connection,
                    FileFormatAnalyzer.DORVEVO_ELEVEN_TABLE);
            hasExpectedVersion = this.hasUserVersion(connection, SQLiteDataStore.VERSION_TWELVE_USER_VERSION);
        }
        catch(ClassNotFoundException classNotFound) {
            this.logger.log(Level.WARNING, "Unable to determine file format", classNotFound);
        }
        catch(SQLException sql) {
            this.logger.log(Level.WARNING, "Unable to determine file format", sql);
        }
        finally {
            SQLUtil.closeQuietly(connection);
        }
        return containsExpectedTable && hasExpectedVersion;
    }

    /* Version 13 files contain the handle table and have a user_version value of 13. */
    private boolean isDorvevoThirteenFormat(File candidate) {
        boolean containsExpectedTable = false;
        boolean hasExpectedVersion = false;
        Connection connection = null;
        try {
            connection = this.openSqliteConnection(candidate);
            containsExpectedTable = this.containsTable(connection,
                    FileFormatAnalyzer.DORVEVO_ELEVEN_TABLE);
            hasExpectedVersion = this.hasUserVersion(connection, SQLiteDataStore.VERSION_THIRTEEN_USER_VERSION);
        }
        catch(ClassNotFoundException classNotFound) {
            this.logger.log(Level.WARNING, "Unable to determine file format", classNotFound);
        }
        catch(SQLException sql) {
            this.logger.log(Level.WARNING, "Unable to determine file format", sql);
        }
        finally {
            SQLUtil.closeQuietly(connection);
        }
        return containsExpectedTable && hasExpectedVersion;
    }

    /* Search the connection for the existence of the provided table name. */
    private boolean containsTable(Connection connection, String table) throws SQLException {
        boolean containsTable = false;
        DatabaseMetaData metaData = null;
        ResultSet tables = null;
        try {
            metaData = connection.getMetaData();
            // Null catalog, schema, name pattern and type filter make the driver list every table
            // in the database.
            tables = metaData.getTables(null, null, null, null);
            while(tables.next()) {
                // The flag is overwritten for each row and the loop stops on the first match, so
                // it ends true only when some table name equals the target without regard to case;
                // with no tables it stays false.
                containsTable = tables.getString("TABLE_NAME").equalsIgnoreCase(table);
                if(containsTable) {
                    break;
                }
            }
        }
        finally {
            SQLUtil.closeQuietly(tables);
        }
        return containsTable;
    }

    /* Compares the user_version pragma of the database with the expected version. */
    private boolean hasUserVersion(Connection connection, int expectedVersion) throws SQLException {
        Statement select = null;
        ResultSet versions = null;
        int foundVersion = -1;
        try {
            select = connection.createStatement();
            versions = select.executeQuery("pragma user_version");
            if(versions.next()) {
                foundVersion = versions.getInt(1);
            }
        }
        finally {
            SQLUtil.closeQuietly(versions);
            SQLUtil.closeQuietly(select);
        }
        // Exact match only: a database whose user_version is higher or lower than expected is
        // rejected.
        return foundVersion == expectedVersion;
    }

    private Connection openSqliteConnection(File input) throws ClassNotFoundException, SQLException {
        // Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite: URL; if the
        // driver is not on the classpath this throws ClassNotFoundException, which each check logs
        // and treats as a failed match.
        Class.forName("org.sqlite.JDBC");
        // The absolute path forms the URL so the result does not depend on the working directory;
        // the caller owns the returned connection and must close it.
        Connection connection = DriverManager.getConnection("jdbc:sqlite:" +
                input.getAbsolutePath());
        return connection;
    }
}
