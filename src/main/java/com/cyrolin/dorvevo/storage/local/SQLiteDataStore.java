/*
 * Stores resources, parent-child relations and keyed binary attachments in one SQLite file through
 * a single JDBC connection, guarded by a reentrant lock. Relation and attachment changes add rows
 * rather than overwrite them: each change gets the next sequence number, a removal is a row with
 * is_deleted set, and each *_view shows only the newest row per key. The first sequence written
 * since the last commit is kept in a checkpoint table, so rollback deletes every row at or above
 * it, while commit just drops the checkpoints. Writes go ahead only while the session table holds
 * this instance's session UUID. TypeHandler objects, chosen by the file's user_version, handle
 * each resource type's rows; this class handles relations, attachments, statistics and the store
 * handle.
 */
package com.cyrolin.dorvevo.storage.local;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.VersionConstants;
import com.cyrolin.dorvevo.exception.DataStoreCommunicationException;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreMediaException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.storage.DataStoreListenerSupport;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.util.SQLUtil;
import com.cyrolin.dorvevo.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class SQLiteDataStore implements DataStore {

    public static final int VERSION_ELEVEN_USER_VERSION = 1;
    public static final int VERSION_TWELVE_USER_VERSION = 12;

    public static final int VERSION_THIRTEEN_USER_VERSION = 13;

    public static final int DATASTORE_VERSION = VERSION_THIRTEEN_USER_VERSION;

    /**
     * Sequence number of the first row for a new relation or attachment key. The sequence lookups
     * return INVALID_SEQUENCE_NUMBER (-1) for a key with no rows, and the writers add one, so the
     * first row lands on 0.
     */
    public static final int DEFAULT_SEQUENCE_NUMBER = 0;

    /**
     * Sentinel meaning "no row found", returned by the sequence and checkpoint lookups. It is
     * below every stored sequence, so adding one to it gives DEFAULT_SEQUENCE_NUMBER, and callers
     * can treat "next after nothing" the same way as "next after n".
     */
    public static final int INVALID_SEQUENCE_NUMBER = -1;

    private final Logger logger = Logger.getLogger(SQLiteDataStore.class.getName());

    /**
     * The SQLite database file. isWritable checks this file, and close() deletes it when the store
     * turns out to be temporary.
     */
    private final File file;

    /**
     * This instance's session identity. lock() passes only when the first row of the session table
     * equals this UUID, and every write reaches lock() through failOnWriteAccessViolation, so
     * writes depend on this value being the stored one.
     */
    private final UUID sessionId;

    /**
     * Identity of the store: loaded from the handle table when an existing file is opened,
     * generated for a new file, or supplied to the second constructor. put() stamps it onto every
     * stored resource's handle.
     */
    private final DataStoreHandle handle;

    /**
     * open() replaces this after close(). isConnected treats both null and a closed connection as
     * disconnected, which is what the read and write checks rely on.
     */
    private Connection connection;

    /**
     * Built once per construction. loadTypeHandler searches it in list order, and wouldRollback,
     * rollback and commit visit every entry.
     */
    private final List<TypeHandler<?>> typeHandlers;

    /**
     * Sends resource, relation and attachment events to the listeners registered through
     * addDataStoreListener.
     */
    private final DataStoreListenerSupport dls = new DataStoreListenerSupport(this);

    /**
     * Serialises every use of the single connection. It must be reentrant because locked methods
     * call other locking methods: close() calls lock() and isTemporary(), the constructor calls
     * commit(), and attachmentChecksumIsCorrect calls getAttachment.
     */
    private final ReentrantLock connectionLock = new ReentrantLock();

    static {

        try {

            // Loading the SQLite JDBC driver class lets DriverManager resolve the jdbc:sqlite: URL
            // built in createConnection. Throwing here fails the static initializer, which the JVM
            // reports as ExceptionInInitializerError the first time the class is used.
            Class.forName("org.sqlite.JDBC");

        }
        catch (ClassNotFoundException classNotFound) {

            throw new IllegalStateException("No SQLite JDBC driver is available.");

        }

    }

    /**
     * Opens the file when it exists and otherwise builds a new store in it. An existing path that
     * is not a regular file is rejected with FileNotFoundException. SQL failures in either branch
     * reach the caller as runtime exceptions through wrappedThrowable, after the lock is released.
     */
    public SQLiteDataStore(File file, UUID sessionId)
            throws FileNotFoundException {

        this.file = Preconditions.checkNotNull(file);

        this.sessionId = Preconditions.checkNotNull(sessionId);

        if (file.exists()) {

            if (!file.isFile()) {

                throw new FileNotFoundException("The file argument must be a regular file");

            }

            try {

                connectionLock.lock();

                logger.info(String.format("Opening existing data store from \"%s\".", file.getAbsolutePath()));

                connection = createConnection(file);

                // loadHandle returns null when the handle table has no row; otherwise it rebuilds
                // the store's identity from the stored UUID, creation timestamp and name.
                handle = loadHandle();

                // The version read here, not DATASTORE_VERSION, decides which property handlers
                // are built, so a file written by an older schema is read through the legacy
                // handlers. A file never stamped reads as SQLite's default of 0 and also gets the
                // legacy ones.
                int userVersion = loadUserVersion();

                typeHandlers = createTypeHandlers(handle, userVersion);

                // A file that FileUtil reports as not writable is opened for reading only: no
                // session id is stored and no pending changes are committed. Later writes then
                // fail their access check and return without writing.
                if (isWritable()) {

                    // This will prevent multiple instances of the application from accessing
                    // the same folder at the same time.
                    storeSessionId();

                    // A version 11 file may carry attachment checkpoints. Deleting them here makes
                    // those attachment rows permanent, so a later rollback cannot remove them.
                    if (userVersion == VERSION_ELEVEN_USER_VERSION) {

                        logger.info("Detected version 11 schema.");

                        commitAttachments();

                        logger.info("Cleared all attachment checkpoints");

                    }

                    // Rows left uncommitted by an earlier session, for example one that ended
                    // without saving, are committed now instead of waiting for a rollback.
                    // commit() writes only when lock() finds this session's id stored. If another
                    // session's id was already in the table, storeSessionId kept it, so commit
                    // prints the refusal and returns without writing.
                    if (wouldRollback()) {

                        logger.info("Saving uncommitted changes.");

                        commit();

                        storeSaveStatistics();

                    }

                }

            }
            catch (SQLException sql) {

                throw wrappedThrowable(sql);

            }
            finally {

                connectionLock.unlock();

            }

        }
        else {

            try {

                connectionLock.lock();

                logger.info(String.format("Creating new data store in \"%s\".", file.getAbsolutePath()));

                connection = createConnection(file);

                // A new store gets a fresh random UUID, the current time in milliseconds and the
                // file name without its extension as its name. For a file named book.db the stored
                // name is "book".
                handle = new DataStoreHandle(
                        UUID.randomUUID(),
                        (new Date()).getTime(),
                        FilenameUtils.getBaseName(file.getName())
                );

                // The handlers are built for the current schema because createDataStore is about
                // to stamp DATASTORE_VERSION into this new file.
                typeHandlers = createTypeHandlers(handle, SQLiteDataStore.DATASTORE_VERSION);

                createDataStore();

                // Only the creation columns are filled and last_saved stays null. isTemporary
                // therefore reports a new store as temporary until the first commit writes the
                // save statistics, and close() deletes a temporary file.
                storeCreationStatistics();

                storeSessionId();

                storeHandle();

            }
            catch (SQLException sql) {

                // Clean up the partially built data store.
                if (file.exists()) {

                    // A half-built file left behind would send the next construction into the
                    // existing-file branch, which would read the handle and version from
                    // incomplete tables. So the file is removed now, or at JVM exit if delete()
                    // fails while it still exists.
                    boolean fileDeleted = file.delete();

                    if (!fileDeleted && file.exists()) {

                        file.deleteOnExit();

                    }

                }

                throw wrappedThrowable(sql);

            }
            finally {

                connectionLock.unlock();

            }

        }

    }

    /**
     * Opens an existing data store file and assigns it a new handle, statistics and session.
     *
     * @param file A {@link java.io.File} holding an existing data store.
     *            The file must exist.
     * @param handle The {@link com.cyrolin.dorvevo.storage.DataStoreHandle} to use.
     * @param sessionId The session identifier used to prevent multiple instances
     *                  of dorveVo Designer from writing to the data store at the
     *                  same time.
     * @throws java.io.FileNotFoundException If the <code>file</code> argument does not exist.
     */
    public SQLiteDataStore(File file, UUID sessionId, DataStoreHandle handle)
            throws FileNotFoundException {

        this.file = Preconditions.checkNotNull(file);

        this.sessionId = Preconditions.checkNotNull(sessionId);

        this.handle = Preconditions.checkNotNull(handle);

        // Unlike the one-argument constructor, this one never creates a store. It takes an
        // existing file, for example a copy of another store, and gives it a new identity.
        if (file.exists()) {

            try {

                connectionLock.lock();

                connection = createConnection(file);

                // The handlers are always built for DATASTORE_VERSION here, whatever user_version
                // the file carries, so the file is expected to hold the current schema.
                typeHandlers = createTypeHandlers(handle, SQLiteDataStore.DATASTORE_VERSION);

                // Each clear runs before its store so that each single-row table ends up with
                // exactly one row: fresh creation statistics with last_saved null (so isTemporary
                // is true until a commit), this session's id, and the caller's handle. Without
                // clearSessionId, storeSessionId would keep any previously stored session and
                // every later write would fail lock().
                clearStatistics();
                storeCreationStatistics();

                clearSessionId();
                storeSessionId();

                clearHandle();
                storeHandle();

            }
            catch (SQLException sql) {

                throw wrappedThrowable(sql);

            }
            finally {

                connectionLock.unlock();

            }

        }
        else {

            throw new FileNotFoundException(String.format("The file \"%s\" does not exist.", file.getName()));

        }

    }

    /**
     * Adds one export_timestamp row holding the current date and time, formatted in the default
     * locale and stored as UTF-8 bytes. Repeated exports add more rows; isExported only asks
     * whether any row exists. SQL errors surface as DataStoreMediaException.
     */
    public void export() {

        PreparedStatement insert = null;

        try {

            connectionLock.lock();

            insert = connection.prepareStatement(
                    "insert into export_timestamp values (?)"
            );

            insert.setBytes(1, StringUtil.getUTF8Bytes(this.getDateAndTimeString()));

            insert.execute();

        }
        catch (SQLException e) {

            throw new DataStoreMediaException(e);

        }
        finally {

            SQLUtil.closeQuietly(insert);

            connectionLock.unlock();

        }

    }

    /**
     * True as soon as export_timestamp has at least one row. No method in this class deletes from
     * that table, so once a store reports exported it keeps doing so.
     */
    public boolean isExported() {

        Statement select = null;
        ResultSet results = null;

        try {

            connectionLock.lock();

            select = connection.createStatement();

            results = select.executeQuery(
                    "select * from export_timestamp"
            );

            boolean isExported = false;

            if (results.next()) {

                isExported = true;

            }

            return isExported;

        }
        catch (SQLException e) {

            throw new DataStoreMediaException(e);

        }
        finally {

            SQLUtil.closeQuietly(results);
            SQLUtil.closeQuietly(select);

            connectionLock.unlock();

        }

    }

    public File getFile() {

        return file;

    }

    public int getUserVersion() throws SQLException {

        return loadUserVersion();

    }

    /**
     * Reconnects after close() and leaves an open connection alone. The handle and type handlers
     * are not rebuilt, so the file is assumed to be the same store. On a writable file the session
     * id is stored again because close() cleared it; without that, every write would fail lock().
     */
    public void open() {

        try {

            if (!isConnected()) {

                try {

                    connectionLock.lock();

                    logger.info(String.format("Opening existing data store from \"%s\".", file.getAbsolutePath()));

                    connection = createConnection(file);

                    if (isWritable()) {

                        storeSessionId();

                    }

                }
                finally {

                    connectionLock.unlock();

                }

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }

    }

    /**
     * Takes over a connected, writable store. Clearing the session table first lets storeSessionId
     * insert this instance's sessionId even when another session's id was stored. Pending changes
     * are then committed, as the opening constructor does. A read-only store or a closed
     * connection raises DataStoreCommunicationException instead.
     */
    public void resetSession(UUID sessionId) {

        if (isConnected()) {

            if (isWritable()) {

                try {

                    connectionLock.lock();

                    clearSessionId();

                    storeSessionId();

                    if (wouldRollback()) {

                        logger.info("Saving uncommitted changes.");

                        commit();

                        storeSaveStatistics();

                    }

                }
                catch (SQLException sql) {

                    throw wrappedThrowable(sql);

                } finally {

                    connectionLock.unlock();

                }

            }
            else {

                throw new DataStoreCommunicationException("The data store is not writable");

            }

        }
        else {

            throw new DataStoreCommunicationException("The data store is closed");

        }

    }

    public int getCreatorMajorVersion() {

        int userVersion = INVALID_SEQUENCE_NUMBER;

        try {

            userVersion = loadUserVersion();

        }
        catch (SQLException e) {

            // The user version can not be found in the database, so default to an invalid number.
            logger.log(Level.WARNING, "Could not find user version", e);

        }

        int creatorVersion = VersionConstants.UNKNOWN_VERSION;

        if (VERSION_ELEVEN_USER_VERSION == userVersion) {

            creatorVersion = VersionConstants.DORVEVO_ELEVEN;

        }
        else if (VERSION_TWELVE_USER_VERSION == userVersion) {

            creatorVersion = VersionConstants.DORVEVO_TWELVE;

        }
        else if (DATASTORE_VERSION == userVersion) {

            creatorVersion = DATASTORE_VERSION;

        }

        return creatorVersion;

    }

    public DataStoreHandle getHandle() {

        return this.handle;

    }

    /**
     * Does nothing once disconnected. The order matters. The session row is cleared while the
     * connection is still open, so another instance can take the store later. isTemporary is read
     * before closing because it needs a query. A temporary file is deleted only after the
     * connection has been closed.
     */
    public void close() {

        if (isConnected()) {

            try {

                connectionLock.lock();

                if (isWritable()) {

                    try {

                        // lock() throws when another session owns the store; that is caught and
                        // logged below. So this instance only clears a session row that holds its
                        // own id.
                        this.lock();

                        clearSessionId();

                        logger.info(
                                String.format("%s: Cleared session data", this.handle.getName())
                        );

                    } catch (Exception generic) {

                        logger.log(Level.WARNING,
                                String.format("%s: Unable to clear session data", this.handle.getName()),
                                generic
                        );

                    }

                }

                // If the temporary check fails, the store is treated as permanent, so the file is
                // never deleted on an uncertain answer.
                boolean isTemporary = false;

                try {

                    isTemporary = this.isTemporary();

                    logger.info(
                            String.format("%s: Data store is %s", this.handle.getName(), isTemporary ? "temporary" : "permanent")
                    );

                } catch (Exception generic) {


                    logger.log(Level.WARNING,
                            String.format("%s: Assumed to be permanent", this.handle.getName()),
                            generic
                    );

                }

                boolean closedConnection = false;

                try {

                    connection.close();

                    closedConnection = true;

                    logger.info(
                            String.format("%s: Closed connection", this.handle.getName())
                    );

                } catch (SQLException sql) {

                    logger.log(Level.WARNING,
                            String.format("%s: Unable to close connection", this.handle.getName()),
                            sql);

                }

                if (isTemporary) {

                    // Deletion is tried only once the connection is closed. If the close failed,
                    // or delete() returns false, the file is scheduled for removal at JVM exit
                    // instead; that is why the log says "will be deleted" in both cases.
                    boolean deletedFile = closedConnection && file.delete();

                    if  (!deletedFile) {

                        file.deleteOnExit();

                    }

                    logger.info(
                            String.format("%s: \"%s\" will be deleted", this.handle.getName(), file.getName())
                    );

                }

                logger.info(
                        String.format("%s: Data store is closed", this.handle.getName())
                );

            }
            finally {

                connectionLock.unlock();

            }

        }

    }

    public void checkIn() {

        // Checking in has no effect on a full implementation of the data store.

    }

    /**
     * For this store, checking out is only the store-wide ownership check done by lock();
     * DataStoreInUseException goes straight to the caller.
     */
    public void checkOut() throws DataStoreInUseException {

        this.lock();

    }

    /**
     * Acquires nothing. It returns normally only when the connection is open and the first session
     * row equals this instance's sessionId; in every other case it throws DataStoreInUseException.
     * A closed connection, an empty session table, another session's id and an SQL error all end
     * in that exception; the SQL error is logged first.
     */
    public void lock() throws DataStoreInUseException {

        boolean locked = false;

        Statement s = null;
        ResultSet rs = null;

        if (isConnected()) {

            try {

                connectionLock.lock();

                s = connection.createStatement();

                rs = s.executeQuery("select uuid from session");

                if (rs.next()) {

                    // Session ids are stored as the UTF-8 bytes of the UUID's string form, the
                    // same encoding storeSessionId writes, so they can be parsed back with
                    // UUID.fromString.
                    UUID storedSession = UUID.fromString(
                            StringUtil.getUTF8String(rs.getBytes("uuid"))
                    );

                    locked = this.sessionId.equals(storedSession);

                    if (!locked) {

                        logger.info(
                                String.format(
                                        "%s is in use by another session.  Current session is \"%s\".  Stored session is \"%s\"",
                                        this.handle.getName(),
                                        this.sessionId,
                                        storedSession
                                )
                        );

                    }

                }
                else {

                    logger.info(
                            String.format("%s can not be locked.  There is no stored session id.", this.handle.getName())
                    );

                }

            }
            catch (SQLException sql) {

                logger.log(Level.WARNING,
                        String.format("Unable to determine current status of %s", this.handle.getName()),
                        sql
                );

            }
            finally {

                SQLUtil.closeQuietly(rs);
                SQLUtil.closeQuietly(s);

                connectionLock.unlock();

            }

        }

        if (!locked) {

            throw new DataStoreInUseException(
                    String.format(
                            "%s is in use by another instance of the application",
                            this.handle
                    )
            );

        }

    }

    public void unlock() {

        // This isn't supported on a full implementation of a data store.

    }

    public void checkOut(Resource resource) throws DataStoreInUseException {

        this.lock();

    }

    public void checkIn(Resource resource) {

        // Checking in a resource has no effect on a full implementation of the data store.

    }

    public void lock(Resource resource) throws DataStoreInUseException {

        // This will simply throw an exception if it is locked.
        this.lock();

    }

    public void unlock(Resource resource) throws DataStoreInUseException {

        this.lock();

    }

    public boolean supportsRollback() {

        // The full implementation of the data store always supports rollback.
        return true;

    }

    /**
     * Returns true as soon as any type handler reports pending changes, and otherwise if any
     * relation or attachment checkpoint row exists. It needs only an open connection, not session
     * ownership, so read-only stores can be asked too.
     */
    public boolean wouldRollback() {

        failOnReadAccessViolation();

        boolean wouldRollback = false;

        try {

            connectionLock.lock();

            for (TypeHandler<?> typeHandler : typeHandlers) {

                // Assigning inside the loop is correct only because of the break: a later
                // handler's false can never overwrite an earlier true.
                wouldRollback = typeHandler.wouldRollback(connection);

                if (wouldRollback) {

                    break;

                }

            }

            if (!wouldRollback) {

                wouldRollback = wouldRollbackRelations();

            }

            if (!wouldRollback) {

                wouldRollback = wouldRollbackAttachments();

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

        return wouldRollback;

    }

    /**
     * Any relation checkpoint row means at least one relation row was written since the last
     * commit; commitRelations and rollbackRelations both empty this table.
     */
    private boolean wouldRollbackRelations() throws SQLException {

        Statement statement = null;

        ResultSet set = null;

        try {

            statement = connection.createStatement();

            set = statement.executeQuery(
                    "select count(*) from resource_relation_checkpoints"
            );

            return set.next() && (set.getInt(1) > 0);

        }
        finally {

            SQLUtil.closeQuietly(set);
            SQLUtil.closeQuietly(statement);

        }

    }

    /**
     * The attachment counterpart: setAttachmentCheckpoint and putAttachments leave one checkpoint
     * per key touched since the last commit.
     */
    private boolean wouldRollbackAttachments() throws SQLException {

        Statement select = null;

        ResultSet results = null;

        try {

            select = connection.createStatement();

            results = select.executeQuery(
                    "select count(*) as count from attachment_relation_checkpoints"
            );

            return results.next() &&
                    (results.getInt("count") > 0) &&
                    (!results.wasNull());

        }
        finally {

            SQLUtil.closeQuietly(results);
            SQLUtil.closeQuietly(select);

        }

    }

    /**
     * Discards uncommitted work. Each type handler rolls back its own tables first, then relation
     * and attachment rows at or after their checkpoints are deleted. If the write check fails
     * (read-only file, closed connection or another session), the exception is printed and nothing
     * is undone.
     */
    public void rollback() {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception generic) {

            generic.printStackTrace();

            return;

        }

        try {

            connectionLock.lock();

            for (TypeHandler<?> typeHandler : typeHandlers) {

                typeHandler.rollback(connection);

            }

            rollbackRelations();

            rollbackAttachments();

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        } finally {

            connectionLock.unlock();

        }

    }

    /**
     * For each checkpoint (parent, child, n), deletes that pair's rows with sequence_number >= n,
     * which restores the last committed state. Example: rows 0 to 2 are committed, putRelation
     * writes 3 (checkpoint 3) and removeRelation writes 4. Rollback deletes 3 and 4, so the view
     * shows row 2 again. The checkpoints are then removed.
     */
    private void rollbackRelations() throws SQLException {

        Statement statement = null;

        ResultSet checkpoints = null;

        PreparedStatement rollback = null;

        try {

            statement = connection.createStatement();

            checkpoints = statement.executeQuery(
                    "select fk_parent_uuid, fk_child_uuid, fk_sequence_number from resource_relation_checkpoints"
            );

            rollback = connection.prepareStatement(
                    "delete from resource_relations where " +
                            "fk_parent_uuid = ? and " +
                            "fk_child_uuid = ? and " +
                            "sequence_number >= ?"
            );

            int count = 0;

            while (checkpoints.next()) {

                count++;

                rollback.setBytes(1, checkpoints.getBytes("fk_parent_uuid"));
                rollback.setBytes(2, checkpoints.getBytes("fk_child_uuid"));
                rollback.setInt(3, checkpoints.getInt("fk_sequence_number"));

                rollback.execute();

            }

            System.out.println("Count: " + count);

            // Clean up the data.
            statement.execute("delete from resource_relation_checkpoints");

        }
        finally {

            SQLUtil.closeQuietly(rollback);
            SQLUtil.closeQuietly(checkpoints);
            SQLUtil.closeQuietly(statement);

        }

    }

    /**
     * Works like rollbackRelations, but for each checkpoint (resource, key, n) it removes both the
     * relation rows and the blob rows with sequence >= n. A rolled-back key therefore neither
     * shows in attachment_relations_view nor keeps unreachable blob data. All checkpoints are
     * deleted afterwards.
     */
    private void rollbackAttachments() throws SQLException {

        Statement statement = null;
        ResultSet results  = null;

        PreparedStatement deleteRelation = null;
        PreparedStatement deleteBlob = null;

        try {

            deleteRelation = connection.prepareStatement(
                    "delete from attachment_relations where" +
                            " fk_resource_uuid = ? and" +
                            " key = ? and" +
                            " sequence_number >= ?"
            );

            deleteBlob = connection.prepareStatement(
                    "delete from attachment_blobs where" +
                            " fk_resource_uuid = ? and" +
                            " fk_key = ? and" +
                            " fk_sequence_number >= ?"
            );

            statement = connection.createStatement();

            results = statement.executeQuery(
                    "select * from attachment_relation_checkpoints"
            );

            // The checkpoint table's primary key is (resource, key), so each key is visited once,
            // at the first sequence written since the last commit.
            while (results.next()) {

                byte[] resourceId = results.getBytes("fk_resource_uuid");

                byte[] key = results.getBytes("fk_key");

                int sequence = results.getInt("fk_sequence_number");

                deleteRelation.setBytes(1, resourceId);
                deleteRelation.setBytes(2, key);
                deleteRelation.setInt(3, sequence);

                deleteRelation.executeUpdate();

                deleteBlob.setBytes(1, resourceId);
                deleteBlob.setBytes(2, key);
                deleteBlob.setInt(3, sequence);

                deleteBlob.executeUpdate();

            }

            statement.execute(
                    "delete from attachment_relation_checkpoints"
            );

        }
        finally {

            SQLUtil.closeQuietly(results);
            SQLUtil.closeQuietly(statement);
            SQLUtil.closeQuietly(deleteBlob);
            SQLUtil.closeQuietly(deleteRelation);

        }

    }

    /**
     * Makes pending writes permanent. Type handlers commit first. Next, keys whose newest
     * attachment row is a removal are purged. Then the relation and attachment checkpoints are
     * dropped, so no rollback can delete those rows. Finally the last-save statistics are written,
     * which is what makes isTemporary return false afterwards. A failed write check prints the
     * exception and commits nothing.
     */
    public void commit() {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception generic) {

            generic.printStackTrace();

            return;

        }

        try {

            connectionLock.lock();

            for (TypeHandler<?> typeHandler : typeHandlers) {

                typeHandler.commit(connection);

            }

            removeDeletedAttachments();

            commitRelations();

            commitAttachments();

            storeSaveStatistics();

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * Committing relations changes no relation rows: they already sit in resource_relations, so
     * dropping the checkpoints is enough to stop rollbackRelations from deleting them.
     */
    private void commitRelations() throws SQLException {

        Statement statement = null;

        try {

            statement = connection.createStatement();

            statement.execute("delete from resource_relation_checkpoints");

        }
        finally {

            SQLUtil.closeQuietly(statement);

        }

    }

    /**
     * Besides commit(), the opening constructor calls this on version 11 files to clear attachment
     * checkpoints without running a full commit.
     */
    private void commitAttachments() throws SQLException {

        Statement statement = null;

        try {

            statement = connection.createStatement();

            statement.execute("delete from attachment_relation_checkpoints");

        }
        finally {

            SQLUtil.closeQuietly(statement);

        }

    }

    /**
     * For each key whose newest relation row is marked deleted, every blob and every relation row
     * of that resource and key is removed, not only the tombstone.
     */
    private void removeDeletedAttachments() throws SQLException {

        PreparedStatement select = null;
        PreparedStatement deleteBlobs = null;
        PreparedStatement deleteRelations = null;
        ResultSet rs = null;

        try {

            // attachment_relations_view holds only the newest row per (resource, key), so this
            // selects exactly the keys whose latest state is a removal; older removals that were
            // later re-added are not matched.
            select = connection.prepareStatement(
                    "select fk_resource_uuid, key from attachment_relations_view where is_deleted = ?"
            );

            select.setBoolean(1, true);

            rs = select.executeQuery();

            deleteBlobs = connection.prepareStatement(
                    "delete from attachment_blobs where fk_resource_uuid = ? and fk_key = ?"
            );

            deleteRelations = connection.prepareStatement(
                    "delete from attachment_relations where fk_resource_uuid = ? and key = ?"
            );

            // Blobs go first, then every relation row including the tombstone. Afterwards the key
            // has no rows, getSequenceNumberForAttachment returns -1 for it, and a later put
            // starts again at sequence 0.
            while (rs.next()) {

                byte[] fkResourceUUID = rs.getBytes("fk_resource_uuid");

                byte[] key = rs.getBytes("key");

                deleteBlobs.setBytes(1, fkResourceUUID);
                deleteBlobs.setBytes(2, key);

                deleteBlobs.executeUpdate();

                deleteRelations.setBytes(1, fkResourceUUID);
                deleteRelations.setBytes(2, key);

                deleteRelations.executeUpdate();

            }

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(select);
            SQLUtil.closeQuietly(deleteBlobs);
            SQLUtil.closeQuietly(deleteRelations);

        }

    }

    /**
     * The returned id is recorded nowhere; every batch overload in this class ignores it and
     * writes at once.
     */
    public UUID beginBatch() {

        // In a full copy we do not support batch processing.  A write directly
        // to the underlying store is always executed in real-time.
        return UUID.randomUUID();

    }

    public void executeBatch(UUID batchId) {

        // This has no effect in a full copy.

    }

    public void cancelBatch(UUID batchId) {

        // This has no effect in a full copy.

    }

    /**
     * Stores the object returned by resource.copy(), not the argument, and returns that object. A
     * copy without a handle gets a new random UUID registered in the resources table. A copy with
     * a handle has its UUID registered as is, so a UUID already listed in resources makes put
     * throw DataStoreMediaException. A handle from another store is rebased onto this store's
     * handle, keeping the UUID.
     */
    public <T extends Resource> T put(T resource) {

        Resource copy = resource.copy();

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception generic) {

            generic.printStackTrace();

            // When the write check fails, the copy is returned unstored, without a handle if it
            // had none, and no listener is told.
            return (T) copy;

        }

        try {

            connectionLock.lock();

            // Looking up the handler before allocating the UUID means an unsupported type fails
            // with IllegalArgumentException before any resources row is written.
            TypeHandler<T> handler = (TypeHandler<T>) loadTypeHandler(copy.getClass());

            if (copy.getHandle() == null) {

                copy.setResourceHandle(new ResourceHandle(this.handle, allocateResourceUUID()));

            }
            else {

                allocateResourceUUID(copy.getHandle().getUUID());

                if (!copy.getHandle().getDSHandle().equals(this.handle)) {

                    copy.setResourceHandle(new ResourceHandle(this.handle, copy.getHandle().getUUID()));

                }

            }

            handler.put(connection, (T) copy);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

        // As in putRelation, listeners are notified after the lock is released: one may wait for
        // the event thread while that thread waits for this lock.
        dls.fireResourceAdded(copy);

        return (T) copy;

    }

    public <T extends Resource> void put(UUID batchId, T resource) {

        // In a full copy a batch write is the same as a direct write.
        this.put(resource);

    }

    /**
     * The handler is chosen by the requested type, not by the resource behind the handle. The
     * lookup and what it returns for an unknown handle are left to that handler.
     */
    public <T extends Resource> T get(Class<T> type, ResourceHandle handle) {

        failOnReadAccessViolation();

        try {

            connectionLock.lock();

            TypeHandler<T> handler = (TypeHandler<T>) loadTypeHandler(type);

            return handler.get(connection, handle);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * Uses the argument's runtime class and handle, so the handler is the one for the object's
     * concrete type.
     */
    public <T extends Resource> T get(T resource) {

        return get((Class<T>) resource.getClass(), resource.getHandle());

    }

    /**
     * Writes through the handler for the object's runtime class and then notifies listeners of the
     * update. A failed write check prints the exception and returns without writing or notifying.
     */
    public <T extends Resource> void update(T resource) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception e) {

            e.printStackTrace();

            return;

        }

        try {

            connectionLock.lock();

            TypeHandler<T> handler = (TypeHandler<T>) loadTypeHandler(resource.getClass());

            handler.update(connection, resource);

            dls.fireResourceUpdated(resource);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    public <T extends Resource> void update(UUID batchId, T resource) {

        this.update(resource);

    }

    /**
     * Every live attachment is first tombstoned through removeAttachment, each getting its own
     * checkpoint, and then the handler removes the resource. Listeners hear of the removal only
     * when the handler reports success. A failed write check returns false before anything
     * changes.
     */
    public boolean remove(Resource resource) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception e) {

            e.printStackTrace();

            return false;

        }

        try {

            connectionLock.lock();

            List<String> attachments = listAttachments(resource.getHandle());

            for (String attachment : attachments) {

                removeAttachment(resource, attachment);

            }

            TypeHandler handler = loadTypeHandler(resource.getClass());

            boolean removed = handler.remove(connection, resource);

            if (removed) {

                dls.fireResourceRemoved(resource);

            }

            return removed;

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    public boolean remove(UUID batchId, Resource resource) {

        return this.remove(resource);

    }

    /**
     * Adds the next version of the (primary, secondary) pair: a pair with no rows gets sequence 0,
     * and one whose newest row is 4 gets 5. Adding a pair that already exists adds another live
     * row rather than failing, because the primary key includes the sequence number.
     */
    public void putRelation(Resource primary, Resource secondary) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception e) {

            e.printStackTrace();

            return;

        }

        try {

            connectionLock.lock();

            int currentSequence = getRelationSequenceNumber(primary.getHandle(), secondary.getHandle());

            int newSequence = currentSequence + 1;

            insertRelationValues(primary.getHandle(), secondary.getHandle(), newSequence, false);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

        dls.fireRelationAdded(primary, secondary);

    }

    public void putRelation(UUID batchId, Resource primary, Resource secondary) {

        this.putRelation(primary, secondary);

    }

    /**
     * Records the removal as a new row with is_deleted set, one past the newest sequence, so
     * rollback can restore the pair. A pair with no rows at all gets no tombstone, but listeners
     * are still notified.
     */
    public void removeRelation(Resource primary, Resource secondary) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception e) {

            e.printStackTrace();

            return;

        }

        try {

            connectionLock.lock();

            int currentSequence = getRelationSequenceNumber(primary.getHandle(), secondary.getHandle());

            if (currentSequence != INVALID_SEQUENCE_NUMBER) {

                int newSequence = currentSequence + 1;

                insertRelationValues(primary.getHandle(), secondary.getHandle(), newSequence, true);

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

        dls.fireRelationRemoved(primary, secondary);

    }

    public void removeRelation(UUID batchId, Resource primary, Resource secondary) {

        this.removeRelation(primary, secondary);

    }

    /**
     * The child type picks the handler, which receives the parent's handle and does the relation
     * query itself.
     */
    public <T extends Resource> List<T> listChildRelations(Resource parent, Class<T> childType) {

        failOnReadAccessViolation();

        try {

            connectionLock.lock();

            TypeHandler<T> handler = (TypeHandler<T>) loadTypeHandler(childType);

            return handler.listChildren(connection, parent.getHandle());

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * The mirror of listChildRelations: the parent type picks the handler, which receives the
     * child's handle.
     */
    public <T extends Resource> List<T> listParentRelations(Resource child, Class<T> parentType) {

        failOnReadAccessViolation();

        try {

            connectionLock.lock();

            TypeHandler<T> handler = (TypeHandler<T>) loadTypeHandler(parentType);

            return handler.listParents(connection, child.getHandle());

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * Callers hold connectionLock and have already computed the sequence. The checkpoint is set
     * before the insert, and setRelationCheckpoint keeps any existing one, so the checkpoint stays
     * at the earliest uncommitted sequence. UUIDs are written as the UTF-8 bytes of their string
     * form, the encoding every relation lookup here matches on.
     */
    private void insertRelationValues(ResourceHandle primary, ResourceHandle secondary, int sequence, boolean isDeleted) {

        assert connection != null;
        assert connectionLock.isLocked();

        assert primary != null;
        assert secondary != null;

        PreparedStatement ps = null;

        try {

            setRelationCheckpoint(primary, secondary, sequence);

            ps = connection.prepareStatement(
                    "insert into resource_relations (fk_parent_uuid, fk_child_uuid, sequence_number, is_deleted) values (?, ?, ?, ?)"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(primary.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(secondary.getUUID().toString()));
            ps.setInt(3, sequence);
            ps.setBoolean(4, isDeleted);

            ps.execute();

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(ps);

        }

    }

    /**
     * max() over no matching rows still returns one row, whose value is NULL; getInt turns that
     * into 0. So wasNull is what tells a missing checkpoint (-1) apart from a real checkpoint at
     * sequence 0.
     */
    private int getRelationCheckpoint(ResourceHandle primary, ResourceHandle secondary) throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        assert primary != null;
        assert secondary != null;

        failOnReadAccessViolation();

        PreparedStatement ps = null;

        ResultSet rs = null;

        try {

            ps = connection.prepareStatement(
                    "select max(fk_sequence_number) as checkpoint from resource_relation_checkpoints where fk_parent_uuid = ? and fk_child_uuid = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(primary.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(secondary.getUUID().toString()));

            rs = ps.executeQuery();

            int sequenceNumber = INVALID_SEQUENCE_NUMBER;

            if (rs.next()) {

                sequenceNumber = rs.getInt("checkpoint");

                if ((sequenceNumber == DEFAULT_SEQUENCE_NUMBER) && rs.wasNull()) {

                    // The result may have a sequence number value of zero, but this could indicate the checkpoint doesn't exist at all.
                    sequenceNumber = INVALID_SEQUENCE_NUMBER;

                }

            }

            return sequenceNumber;

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

        }

    }

    /**
     * Only the first write to a pair after a commit creates its checkpoint; later writes leave it
     * alone, so rollback returns to the state before that first write. Example: writes at 3 and
     * then 4 leave the checkpoint at 3.
     */
    private void setRelationCheckpoint(ResourceHandle primary, ResourceHandle secondary, int checkpoint) throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        assert primary != null;
        assert secondary != null;
        assert checkpoint >= 0;

        int currentCheckpoint = getRelationCheckpoint(primary, secondary);

        if (currentCheckpoint == INVALID_SEQUENCE_NUMBER) {

            PreparedStatement ps = null;

            try {

                ps = connection.prepareStatement(
                        "insert into resource_relation_checkpoints (fk_parent_uuid, fk_child_uuid, fk_sequence_number) values (?, ?, ?)"
                );

                ps.setBytes(1, StringUtil.getUTF8Bytes(primary.getUUID().toString()));
                ps.setBytes(2, StringUtil.getUTF8Bytes(secondary.getUUID().toString()));
                ps.setInt(3, checkpoint);

                ps.execute();

            }
            finally {

                SQLUtil.closeQuietly(ps);

            }

        }

    }

    /**
     * Returns the newest sequence for the pair across all rows, removed or not, or -1 when the
     * pair has never been written (max() yields a NULL row, caught by wasNull). Counting removed
     * rows keeps numbering strictly increasing through remove and re-add.
     */
    private int getRelationSequenceNumber(ResourceHandle primary, ResourceHandle secondary) throws SQLException {

        assert connection != null;
        assert primary != null;
        assert secondary != null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = connection.prepareStatement(
                    "select max(sequence_number) as sequence_number from resource_relations where fk_parent_uuid = ? and fk_child_uuid = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(primary.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(secondary.getUUID().toString()));

            rs = ps.executeQuery();

            int sequenceNumber = INVALID_SEQUENCE_NUMBER;

            if (rs.next()) {

                sequenceNumber = rs.getInt("sequence_number");

                if (rs.wasNull()) {

                    sequenceNumber = INVALID_SEQUENCE_NUMBER;

                }

            }

            return sequenceNumber;

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

        }

    }

    /**
     * Returns the keys whose newest row is live, decoded from UTF-8. The list is empty when the
     * resource has none or all of them were removed.
     */
    public List<String> listAttachments(ResourceHandle resource) {

        failOnReadAccessViolation();

        List<String> attachments = new LinkedList<String>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            connectionLock.lock();

            ps = connection.prepareStatement(
                    "select key from attachment_relations_view where fk_resource_uuid = ? and is_deleted = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(resource.getUUID().toString()));
            ps.setBoolean(2, Boolean.FALSE);

            rs = ps.executeQuery();

            while (rs.next()) {

                attachments.add(StringUtil.getUTF8String(rs.getBytes("key")));

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

            connectionLock.unlock();

        }

        return attachments;

    }

    /**
     * True only when the key's newest row is live. A key whose latest row is a removal counts as
     * absent, even though its older rows stay until commit purges them.
     */
    public boolean attachmentExists(ResourceHandle resource, String identifier) {

        failOnReadAccessViolation();

        boolean attachmentExists = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            connectionLock.lock();

            ps = connection.prepareStatement(
                    "select count(*) as count from attachment_relations_view where fk_resource_uuid = ? and key = ? and is_deleted = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(resource.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(identifier));
            ps.setBoolean(3, Boolean.FALSE);

            rs = ps.executeQuery();

            attachmentExists = rs.next() && (rs.getInt("count") > 0);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

            connectionLock.unlock();

        }

        return attachmentExists;

    }

    /**
     * Adds a live version of the key with its checksum, plus a blob row sharing the same
     * (resource, key, sequence), which is how readers pair them. A new key starts at 0 (-1 + 1).
     * The checkpoint is recorded before the inserts, so rollback removes both rows. Listeners are
     * notified while the lock is still held.
     */
    public void putAttachment(Resource resource, String identifier, String checksum, byte[] data) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception e) {

            e.printStackTrace();

            return;

        }

        PreparedStatement relationInsert = null;
        PreparedStatement blobInsert = null;

        try {

            connectionLock.lock();

            ResourceHandle handle = resource.getHandle();

            int sequence = getSequenceNumberForAttachment(handle, identifier) + 1;

            byte[] handleId = StringUtil.getUTF8Bytes(handle.getUUID().toString());

            byte[] key = StringUtil.getUTF8Bytes(identifier);

            setAttachmentCheckpoint(handle, identifier, sequence);

            relationInsert = connection.prepareStatement(
                    "insert into attachment_relations (fk_resource_uuid, key, sequence_number, checksum, is_deleted) values (?, ?, ?, ?, ?)"
            );

            relationInsert.setBytes(1, handleId);
            relationInsert.setBytes(2, key);
            relationInsert.setInt(3, sequence);
            relationInsert.setBytes(4, StringUtil.getUTF8Bytes(checksum));
            relationInsert.setBoolean(5, Boolean.FALSE);

            relationInsert.execute();

            blobInsert = connection.prepareStatement(
                    "insert into attachment_blobs (fk_resource_uuid, fk_key, fk_sequence_number, data) values (?, ?, ?, ?)"
            );

            blobInsert.setBytes(1, handleId);
            blobInsert.setBytes(2, key);
            blobInsert.setInt(3, sequence);
            blobInsert.setBytes(4, data);

            blobInsert.execute();

            dls.fireAttachmentAdded(resource, identifier);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(relationInsert);
            SQLUtil.closeQuietly(blobInsert);

            connectionLock.unlock();

        }

    }

    /**
     * Batch form of putAttachment, using three statements prepared once. For a new key the
     * checkpoint row is inserted directly at 0; for an existing key the next sequence is used and
     * any existing checkpoint is kept. Events fire only after every attachment has been written,
     * so an SQL failure part way through notifies no one.
     */
    public void putAttachments(Resource resource, List<Attachment> attachments) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception e) {

            e.printStackTrace();

            return;

        }

        PreparedStatement checkpointInsert = null;
        PreparedStatement relationInsert = null;
        PreparedStatement blobInsert = null;

        try {

            connectionLock.lock();

            ResourceHandle handle = resource.getHandle();

            byte[] resourceId = StringUtil.getUTF8Bytes(handle.getUUID().toString());

            checkpointInsert = connection.prepareStatement(
                    "insert into attachment_relation_checkpoints (fk_resource_uuid, fk_key, fk_sequence_number) values (?, ?, ?)"
            );

            relationInsert = connection.prepareStatement(
                    "insert into attachment_relations (fk_resource_uuid, key, sequence_number, checksum, is_deleted) values (?, ?, ?, ?, ?)"
            );

            blobInsert = connection.prepareStatement(
                    "insert into attachment_blobs (fk_resource_uuid, fk_key, fk_sequence_number, data) values (?, ?, ?, ?)"
            );

            for (Attachment attachment : attachments) {

                // Each iteration reads the newest sequence again, so a list naming the same key
                // twice gives it two successive versions, 0 and then 1 for a new key.
                int sequence = getSequenceNumberForAttachment(handle, attachment.getIdentifier());

                byte[] key = StringUtil.getUTF8Bytes(attachment.getIdentifier());

                if (sequence == INVALID_SEQUENCE_NUMBER) {

                    sequence = DEFAULT_SEQUENCE_NUMBER;

                    checkpointInsert.setBytes(1, resourceId);
                    checkpointInsert.setBytes(2, key);
                    checkpointInsert.setInt(3, sequence);

                    checkpointInsert.executeUpdate();

                }
                else {

                    sequence = sequence + 1;

                    setAttachmentCheckpoint(handle, attachment.getIdentifier(), sequence);

                }

                // Add the new value to the relations table.
                relationInsert.setBytes(1, resourceId);
                relationInsert.setBytes(2, key);
                relationInsert.setInt(3, sequence);
                relationInsert.setBytes(4, StringUtil.getUTF8Bytes(attachment.getDigest()));
                relationInsert.setBoolean(5, false);

                relationInsert.executeUpdate();

                // Add the blob to the blobs table.
                blobInsert.setBytes(1, resourceId);
                blobInsert.setBytes(2, key);
                blobInsert.setInt(3, sequence);
                blobInsert.setBytes(4, attachment.getData());

                blobInsert.executeUpdate();

            }

            for (Attachment attachment : attachments) {

                dls.fireAttachmentAdded(resource, attachment.getIdentifier());

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(blobInsert);
            SQLUtil.closeQuietly(relationInsert);
            SQLUtil.closeQuietly(checkpointInsert);

            connectionLock.unlock();

        }

    }

    public void putAttachments(UUID batchId, Resource resource, List<Attachment> attachments) {

        // For a full copy a batch put is executed immediately, just like a direct put.
        this.putAttachments(resource, attachments);

    }

    /**
     * Works in two steps: the view gives the newest live sequence for the key, then the blob with
     * exactly that sequence is read. Returns null when the key is absent, its newest row is a
     * removal, or no blob matches.
     */
    public byte[] getAttachment(ResourceHandle handle, String identifier) {

        failOnReadAccessViolation();

        byte[] blob = null;

        PreparedStatement selectRelations = null;
        PreparedStatement selectBlobs = null;

        ResultSet relationResults = null;
        ResultSet blobResults = null;

        try {

            connectionLock.lock();

            byte[] handleId = StringUtil.getUTF8Bytes(handle.getUUID().toString());

            byte[] key = StringUtil.getUTF8Bytes(identifier);

            selectRelations = connection.prepareStatement(
                    "select sequence_number from attachment_relations_view where fk_resource_uuid = ? and key = ? and is_deleted = ?"
            );

            selectRelations.setBytes(1, handleId);
            selectRelations.setBytes(2, key);
            selectRelations.setBoolean(3, Boolean.FALSE);

            relationResults = selectRelations.executeQuery();

            if (relationResults.next()) {

                int seqNum = relationResults.getInt("sequence_number");

                selectBlobs = connection.prepareStatement(
                        "select data from attachment_blobs where fk_resource_uuid = ? and fk_key = ? and fk_sequence_number = ?"
                );

                selectBlobs.setBytes(1, handleId);
                selectBlobs.setBytes(2, key);
                selectBlobs.setInt(3, seqNum);

                blobResults = selectBlobs.executeQuery();

                if (blobResults.next()) {

                    blob = blobResults.getBytes("data");

                }

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(blobResults);
            SQLUtil.closeQuietly(selectBlobs);

            SQLUtil.closeQuietly(relationResults);
            SQLUtil.closeQuietly(selectRelations);

            connectionLock.unlock();

        }

        return blob;

    }

    /**
     * One joined query returns every live key with its checksum and the blob of its newest
     * version. The inner join drops keys that have no matching blob row, and results come back in
     * the database's order.
     */
    public List<Attachment> getAttachments(ResourceHandle handle) {

        PreparedStatement select = null;

        ResultSet results = null;

        try {

            connectionLock.lock();

            select = connection.prepareStatement(
                    "select key, checksum, data from (select fk_resource_uuid, key, sequence_number, checksum from attachment_relations_view where fk_resource_uuid = ? and is_deleted = ?) as temp inner join attachment_blobs on " +
                            "temp.fk_resource_uuid = attachment_blobs.fk_resource_uuid and " +
                            "temp.key = attachment_blobs.fk_key and " +
                            "temp.sequence_number = attachment_blobs.fk_sequence_number"
            );

            select.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
            select.setBoolean(2, false);

            results = select.executeQuery();

            List<Attachment> attachments = new LinkedList<Attachment>();

            while (results.next()) {

                attachments.add(
                        new Attachment(
                                StringUtil.getUTF8String(results.getBytes("key")),
                                StringUtil.getUTF8String(results.getBytes("checksum")),
                                results.getBytes("data")
                        )
                );

            }

            return attachments;

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(results);
            SQLUtil.closeQuietly(select);

            connectionLock.unlock();

        }

    }

    /**
     * Removal adds a tombstone one past the newest sequence, with a null checksum and no blob.
     * Rows and blobs are deleted only later, by removeDeletedAttachments during commit or by
     * rollback. A key never written gets a tombstone at 0.
     */
    public void removeAttachment(Resource resource, String identifier) {

        try {

            failOnWriteAccessViolation();

        }
        catch (Exception generic) {

            generic.printStackTrace();

            return;

        }

        PreparedStatement ps = null;

        try {

            connectionLock.lock();

            ResourceHandle handle = resource.getHandle();

            int currentSequence = getSequenceNumberForAttachment(handle, identifier);

            int newSequence = currentSequence + 1;

            setAttachmentCheckpoint(handle, identifier, newSequence);

            ps = connection.prepareStatement(
                    "insert into attachment_relations (fk_resource_uuid, key, sequence_number, checksum, is_deleted) values (?, ?, ?, ?, ?)"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(identifier));
            ps.setInt(3, newSequence);
            ps.setBytes(4, null);
            ps.setBoolean(5, Boolean.TRUE);

            ps.execute();

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(ps);

            connectionLock.unlock();

        }

    }

    /**
     * Each removal is a separate call, so the write check and the lock run once per identifier,
     * and a failure part way leaves the earlier tombstones in place.
     */
    public void removeAttachments(Resource resource, List<String> identifiers) {

        for (String identifier : identifiers) {

            this.removeAttachment(resource, identifier);

        }

    }

    public void removeAttachment(UUID batchId, Resource resource, String identifier) {

        this.removeAttachment(resource, identifier);

    }

    /**
     * Compares the stored checksum of the newest live version with FileUtil.hexMD5 of its blob. A
     * missing live row, a null checksum or a missing blob all give false. The blob is fetched
     * first through getAttachment, which takes and releases the lock itself.
     */
    public boolean attachmentChecksumIsCorrect(ResourceHandle handle, String identifier) {

        failOnReadAccessViolation();

        boolean checksumIsCorrect = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        byte[] data = getAttachment(handle, identifier);

        try {

            connectionLock.lock();

            ps = connection.prepareStatement(
                    "select checksum from attachment_relations_view where fk_resource_uuid = ? and key = ? and is_deleted = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(identifier));
            ps.setBoolean(3, Boolean.FALSE);

            rs = ps.executeQuery();

            if (rs.next()) {

                String checksum = StringUtil.getUTF8String(rs.getBytes("checksum"));

                if ((checksum != null) && (data != null)) {

                    checksumIsCorrect = checksum.equals(FileUtil.hexMD5(data));

                }
                else if ((checksum != null) && (data == null)) {

                    checksumIsCorrect = false;

                }
                else {

                    checksumIsCorrect = false;

                }


            }
            else {

                checksumIsCorrect = false;

            }

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

            connectionLock.unlock();

        }

        return checksumIsCorrect;

    }

    /**
     * Reads the view, so it returns the newest sequence whether that row is live or a tombstone;
     * that keeps numbering increasing across removals. Returns -1 when the key has no rows at all.
     */
    private int getSequenceNumberForAttachment(ResourceHandle handle, String identifier) throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        failOnReadAccessViolation();

        int sequenceNumber = INVALID_SEQUENCE_NUMBER;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = connection.prepareStatement(
                    "select sequence_number from attachment_relations_view where fk_resource_uuid = ? and key = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(identifier));

            rs = ps.executeQuery();

            if (rs.next()) {

                sequenceNumber = rs.getInt("sequence_number");

                if (rs.wasNull()) {

                    sequenceNumber = INVALID_SEQUENCE_NUMBER;

                }

            }

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

        }

        return sequenceNumber;

    }

    /**
     * Returns the key's checkpoint, or -1 when it has none. The table's primary key is (resource,
     * key), so at most one row can match.
     */
    private int getCheckpointForAttachment(ResourceHandle handle, String key) throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        failOnReadAccessViolation();

        int checkpoint = INVALID_SEQUENCE_NUMBER;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = connection.prepareStatement(
                    "select fk_sequence_number from attachment_relation_checkpoints where fk_resource_uuid = ? and fk_key = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
            ps.setBytes(2, StringUtil.getUTF8Bytes(key));

            rs = ps.executeQuery();

            if (rs.next()) {

                checkpoint = rs.getInt("fk_sequence_number");

            }

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);

        }

        return checkpoint;

    }

    /**
     * Inserts a checkpoint only when the key has none, as setRelationCheckpoint does for
     * relations, so the earliest uncommitted sequence wins until commit or rollback clears it.
     */
    private void setAttachmentCheckpoint(ResourceHandle handle, String identifier, int sequence)
            throws SQLException {

        assert connectionLock.isLocked();

        failOnReadAccessViolation();

        int checkpoint = getCheckpointForAttachment(handle, identifier);

        if (checkpoint == INVALID_SEQUENCE_NUMBER) {

            PreparedStatement ps = null;

            try {

                ps = connection.prepareStatement(
                        "insert into attachment_relation_checkpoints (fk_resource_uuid, fk_key, fk_sequence_number) values (?, ?, ?)"
                );

                ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
                ps.setBytes(2, StringUtil.getUTF8Bytes(identifier));
                ps.setInt(3, sequence);

                ps.execute();

            }
            finally {

                SQLUtil.closeQuietly(ps);

            }

        }

    }

    /**
     * The handler lookup runs before locking; it reads only the in-memory handler list, and an
     * unknown type fails there with IllegalArgumentException.
     */
    public <T extends Resource> int count(Class<T> type) {

        failOnReadAccessViolation();

        TypeHandler<T> handler = (TypeHandler<T>) this.loadTypeHandler(type);

        try {

            connectionLock.lock();

            return handler.count(connection);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * The single search pair is wrapped in a one-entry map and passed to the handler's
     * property-based count.
     */
    public <T extends Resource> int count(Class<T> type, SearchPair pair) {

        HashMap<String, Object> props = new HashMap<String, Object>();

        props.put(pair.getKey(), pair.getValue());

        failOnReadAccessViolation();

        TypeHandler<T> handler = (TypeHandler<T>) this.loadTypeHandler(type);

        try {

            connectionLock.lock();

            return handler.count(connection, props);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    public <T extends Resource> List<T> list(Class<T> type) {

        failOnReadAccessViolation();

        TypeHandler<T> handler = (TypeHandler<T>) this.loadTypeHandler(type);

        try {

            connectionLock.lock();

            return handler.list(connection);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * The properties map is handed to the handler as given; how its keys become conditions is up
     * to that handler.
     */
    public <T extends Resource> List<T> list(Class<T> type, Map<String, Object> properties) {

        failOnReadAccessViolation();

        TypeHandler<T> handler = (TypeHandler<T>) this.loadTypeHandler(type);

        try {

            connectionLock.lock();

            return handler.list(connection, properties);

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            connectionLock.unlock();

        }

    }

    /**
     * Builds the same one-entry map as count(type, pair) and then delegates to the map-based list.
     */
    public <T extends Resource> List<T> list(Class<T> type, SearchPair pair) {

        HashMap<String, Object> props = new HashMap<String, Object>();

        props.put(pair.getKey(), pair.getValue());

        return this.list(type, props);

    }

    public void addDataStoreListener(DataStoreListener listener) {

        dls.addDataStoreListener(listener);

    }

    public void removeDataStoreListener(DataStoreListener listener) {

        dls.removeDataStoreListener(listener);

    }

    /**
     * The absolute path makes the JDBC URL independent of the working directory. SQLite creates a
     * missing database file when it connects, which is how the new-store branch gets its file.
     */
    private Connection createConnection(File file) throws SQLException {

        assert file != null;

        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());

    }

    private Thread createConnectionCleaner(Connection c) {

        assert c != null;

        return new Thread(new ConnectionCleaner(c));

    }

    private void setExclusiveLockingMode() throws SQLException {

        assert connection != null;

        Statement s = connection.createStatement();

        s.execute("pragma locking_mode = EXCLUSIVE");

        SQLUtil.closeQuietly(s);

    }



    private void createDataStore() throws SQLException {

        assert connection != null;

        assert connectionLock.isLocked();

        Statement s = null;

        try {

            s = this.connection.createStatement();

            setProperties(s);

            createCommonTables(s);

            createResourceTables(s);

        }
        finally {

            SQLUtil.closeQuietly(s);

        }

    }

    /**
     * SQLite honours encoding and auto_vacuum only before the first table exists, which is why
     * this runs ahead of table creation. With foreign_keys off, the fk_ columns are not enforced
     * by the database.
     */
    private void setProperties(Statement s) throws SQLException {

        assert s != null;

        s.execute("pragma encoding = \"UTF-8\"");

        // Keep free pages from taking up storage space.
        s.execute("pragma auto_vacuum = FULL");

        s.execute("pragma foreign_keys = false");

        // The user version ties the database schema to a specific
        // application version.
        s.execute(String.format("pragma user_version = %d", DATASTORE_VERSION));

    }

    private int loadUserVersion() throws SQLException {

        int userVersion = SQLiteDataStore.DATASTORE_VERSION;

        Statement pragma = null;
        ResultSet results = null;

        try {

            pragma = connection.createStatement();

            results = pragma.executeQuery("pragma user_version");

            if (results.next()) {

                userVersion = results.getInt(1);

                if (results.wasNull()) {

                    userVersion = SQLiteDataStore.DATASTORE_VERSION;

                }

            }

        }
        finally {

            SQLUtil.closeQuietly(results);
            SQLUtil.closeQuietly(pragma);

        }

        return userVersion;

    }

    /**
     * The versioned tables share one pattern: rows are keyed by identity plus sequence_number, a
     * removal is a row with is_deleted set, and the matching view keeps the highest sequence per
     * identity. Statements are queued with addBatch and run together by executeBatch.
     */
    private void createCommonTables(Statement s) throws SQLException {

        assert s != null;

        // A single row naming the store: its UUID, creation time and name. storeHandle writes it
        // and loadHandle reads it back.
        s.addBatch(

                "create table handle (" +
                        "uuid blob not null," +
                        "timestamp integer not null," +
                        "name blob not null" +
                ")"

        );

        // The creation columns are filled when the store is created. The last_saved columns stay
        // null until a commit, and isTemporary reads that null as "never saved".
        s.addBatch(
                "create table statistics (" +
                        "created blob," +
                        "created_by_version blob," +
                        "created_by_os blob," +
                        "last_saved blob," +
                        "last_saved_by_version blob," +
                        "last_saved_by_os blob" +
                ")"
        );

        // One row per export() call; isExported only tests whether any row exists.
        s.addBatch(
                "create table export_timestamp (" +
                    "exported blob" +
                ")"
        );

        // Holds the owning session's UUID. lock() compares its first row against this instance's
        // id, and storeSessionId inserts only when the table is empty.
        s.addBatch(
                "create table session (" +
                        "uuid blob not null primary key" +
                ")"
        );

        // Registry of every allocated resource UUID. allocateResourceUUID refuses a UUID already
        // listed here.
        s.addBatch("" +
                "create table resources (" +
                        "uuid blob not null primary key" +
                ")"
        );

        s.addBatch(
                "create table resource_relations (" +
                        "fk_parent_uuid blob not null," +
                        "fk_child_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "primary key (fk_parent_uuid, fk_child_uuid, sequence_number)" +
                ")"
        );

        // This is an anti-join: a row survives only when no row of the same pair has a larger
        // sequence. For rows 0, 1 and 2 only row 2 is returned, even when row 2 is a removal, so
        // readers must still check is_deleted.
        s.addBatch("" +
                "create view resource_relations_view as " +
                "select rr1.fk_parent_uuid, rr1.fk_child_uuid, rr1.sequence_number, rr1.is_deleted from resource_relations as rr1 " +
                "left outer join resource_relations as rr2 " +
                "on rr1.fk_parent_uuid = rr2.fk_parent_uuid and rr1.fk_child_uuid = rr2.fk_child_uuid and rr1.sequence_number < rr2.sequence_number " +
                "where rr2.sequence_number is null"
        );

        // The primary key includes the sequence, but setRelationCheckpoint inserts only when the
        // pair has no checkpoint, so each pair carries at most one row between commits.
        s.addBatch(

                "create table resource_relation_checkpoints (" +
                        "fk_parent_uuid blob not null," +
                        "fk_child_uuid blob not null," +
                        "fk_sequence_number integer not null," +
                        "primary key (fk_parent_uuid, fk_child_uuid, fk_sequence_number)" +
                ")"

        );

        // checksum is nullable because removal rows carry none. Each version of a key is one row
        // here, paired with the blob row of the same sequence.
        s.addBatch(
                "create table attachment_relations (" +
                        "fk_resource_uuid blob not null," +
                        "key blob not null," +
                        "sequence_number integer not null," +
                        "checksum blob," +
                        "is_deleted text not null," +
                        "primary key (fk_resource_uuid, key, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view attachment_relations_view as " +
                        "select ar1.fk_resource_uuid, ar1.key, ar1.sequence_number, ar1.checksum, ar1.is_deleted " +
                        "from attachment_relations as ar1 " +
                        "left outer join attachment_relations as ar2 " +
                        "on ar1.fk_resource_uuid = ar2.fk_resource_uuid and ar1.key = ar2.key and ar1.sequence_number < ar2.sequence_number " +
                        "where ar2.sequence_number is null"
        );

        // Keyed by (resource, key) alone, so each key holds one checkpoint: the earliest sequence
        // written since the last commit.
        s.addBatch(
                "create table attachment_relation_checkpoints (" +
                        "fk_resource_uuid blob not null," +
                        "fk_key not null," +
                        "fk_sequence_number not null," +
                        "primary key (fk_resource_uuid, fk_key)" +
                ")"
        );

        // Blob rows share (resource, key, sequence) with their relation row; getAttachment and
        // getAttachments find the data for the newest version by that match.
        s.addBatch(
                "create table attachment_blobs (" +
                        "fk_resource_uuid blob not null," +
                        "fk_key not null," +
                        "fk_sequence_number not null," +
                        "data blob not null," +
                        "primary key (fk_resource_uuid, fk_key, fk_sequence_number)" +
                ")"
        );

        s.executeBatch();

    }

    /**
     * Each resource type gets the same set of three objects: a versioned table keyed by
     * (fk_resource_uuid, sequence_number) with an is_deleted flag, a view keeping the newest row
     * per resource, and a checkpoint table with one row per resource. The tables are created here,
     * but the type handlers read and write their rows.
     */
    private void createResourceTables(Statement s) throws SQLException {

        assert s != null;

        s.addBatch(
                "create table categories (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "name blob not null," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view categories_view as " +
                        "select c1.fk_resource_uuid, c1.sequence_number, c1.is_deleted, c1.name " +
                        "from categories as c1 " +
                        "left outer join categories as c2 on " +
                        "c1.fk_resource_uuid = c2.fk_resource_uuid and " +
                        "c1.sequence_number < c2.sequence_number " +
                        "where c2.sequence_number is null"
        );

        s.addBatch(
                "create table category_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table covers (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "contents blob not null," +
                        "guides blob not null," +
                        "background blob," +
                        "interior_size blob not null," +
                        "template blob not null," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view covers_view as " +
                        "select c1.fk_resource_uuid, c1.sequence_number, c1.is_deleted, c1.contents, c1.guides, c1.background, c1.interior_size, c1.template " +
                        "from covers as c1 left outer " +
                        "join covers as c2 on " +
                            "c1.fk_resource_uuid = c2.fk_resource_uuid and " +
                            "c1.sequence_number < c2.sequence_number " +
                        "where c2.sequence_number is null"
        );

        s.addBatch(
                "create table cover_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                      "create table export_properties (" +
                              "fk_resource_uuid blob not null," +
                              "sequence_number integer not null," +
                              "is_deleted integer not null," +
                              "created blob," +
                              "submitter blob," +
                              "submitted blob," +
                              "special_instructions blob," +
                              "production_id integer," +
                              "book_section blob," +
                              "application blob," +
                              "application_version," +
                              "yearbook_plan blob," +
                              "body_color_format blob," +
                              "page_size blob," +
                              "number_of_pages integer," +
                              "cover_plan blob," +
                              "cover_color_format blob," +
                              "binding blob," +
                              "cover_board_thickness blob," +
                              "cover_paper_weight blob," +
                              "cover_color blob," +
                              "cover_bleeds integer," +
                              "stock_cover_design blob," +
                              "stock_cover_imprint blob," +
                              "stock_cover_imprint_color blob," +
                              "cover_feature blob," +
                              "custom_inside_cover_placement blob," +
                              "custom_inside_cover_color_format blob," +
                              "custom_endsheet_placement blob," +
                              "custom_endsheet_color_format blob," +
                              "stock_endsheet_design blob," +
                              "spine_text blob," +
                              "spine_typestyle blob," +
                              "personalization_option blob," +
                              "personalization_names integer," +
                              "personalization_color blob," +
                              "personalization_typestyle blob," +
                              "send_proof integer," +
                              "proof_contact blob," +
                              "proof_shipping_address blob," +
                              "number_of_books integer," +
                              "delivery_contact blob," +
                              "delivery_address blob," +
                              "desired_delivery_date blob," +
                              "school blob," +
                              "primary_contact blob," +
                              "secondary_contact  blob," +
                              "stock_autograph_insert blob," +
                              "stock_autograph_insert_placement blob," +
                              "current_events_insert blob," +
                              "current_events_insert_placement blob," +
                              "desktop_submission_method blob," +
                              "return_media_by_mail integer," +
                              "media_mailer_enclosed integer," +
                              "payment_method blob," +
                              "purchase_order_number blob," +
                              "primary key (fk_resource_uuid, sequence_number)" +
                      ")"
        );

        s.addBatch(
                "create view export_properties_view as " +
                        "select ep1.* from export_properties as ep1 left outer " +
                        "join export_properties as ep2 on " +
                                "ep1.fk_resource_uuid = ep2.fk_resource_uuid and " +
                                "ep1.sequence_number < ep2.sequence_number " +
                        "where ep2.sequence_number is null"
        );

        s.addBatch(
                "create table export_properties_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table pages (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "contents blob not null," +
                        "guides blob not null," +
                        "number integer not null," +
                        "size blob not null," +
                        "background blob," +
                        "handle blob," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view pages_view as " +
                        "select p1.fk_resource_uuid, p1.sequence_number, p1.contents, p1.guides," +
                        "p1.number, p1.size, p1.background, p1.handle, p1.is_deleted from pages as p1 " +
                        "left outer join pages as p2 on p1.fk_resource_uuid = p2.fk_resource_uuid " +
                        "and p1.sequence_number < p2.sequence_number " +
                        "where p2.sequence_number is null"
        );

        s.addBatch(
                "create table page_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table people (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "title blob," +
                        "first_name blob," +
                        "last_name blob," +
                        "grade blob," +
                        "homeroom blob," +
                        "role blob not null," +
                        "picture_handle blob," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view people_view as " +
                        "select p1.fk_resource_uuid, p1.sequence_number, p1.is_deleted, " +
                                "p1.title, p1.first_name, p1.last_name, p1.grade, " +
                                "p1.homeroom, p1.role, p1.picture_handle from people as p1 " +
                        "left outer join people as p2 on " +
                                "p1.fk_resource_uuid = p2.fk_resource_uuid and " +
                                "p1.sequence_number < p2.sequence_number " +
                        "where p2.sequence_number is null"
        );

        s.addBatch(
                "create table people_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table pictures (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "name blob not null," +
                        "role blob not null," +
                        "hint blob," +
                        "width integer not null," +
                        "height integer not null," +
                        "extension blob not null," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view pictures_view as " +
                        "select p1.fk_resource_uuid, p1.sequence_number, p1.is_deleted, " +
                                "p1.name, p1.role, p1.hint, p1.width, p1.height, p1.extension " +
                        "from pictures as p1 left outer join pictures as p2 on " +
                                "p1.fk_resource_uuid = p2.fk_resource_uuid and " +
                                "p1.sequence_number < p2.sequence_number " +
                        "where p2.sequence_number is null"
        );

        s.addBatch(
                "create table picture_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table portrait_groups (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "name blob not null," +
                        "category blob not null," +
                        "unused blob not null," +
                        "used blob not null," +
                        "representative blob not null," +
                        "teacher_position blob not null," +
                        "assistant_position blob not null," +
                        "unused_students integer not null," +
                        "used_students integer not null," +
                        "unused_teachers integer not null," +
                        "used_teachers integer not null," +
                        "used_assistants integer not null," +
                        "unused_assistants integer not null," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view portrait_groups_view as " +
                        "select pg1.fk_resource_uuid, pg1.sequence_number, pg1.is_deleted, " +
                                "pg1.name, pg1.category, pg1.unused, pg1.used, pg1.representative, " +
                                "pg1.teacher_position, pg1.assistant_position, pg1.used_students, " +
                                "pg1.unused_students, pg1.used_teachers, pg1.unused_teachers, " +
                                "pg1.used_assistants, pg1.unused_assistants " +
                        "from portrait_groups as pg1 left outer join portrait_groups as pg2 on " +
                                "pg1.fk_resource_uuid = pg2.fk_resource_uuid and " +
                                "pg1.sequence_number < pg2.sequence_number " +
                        "where pg2.sequence_number is null"
        );

        s.addBatch(
                "create table portrait_group_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table resource_usages (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "tracked_data_store_uuid blob not null," +
                        "tracked_data_store_timestamp integer not null," +
                        "tracked_data_store_name blob not null," +
                        "tracked_uuid blob not null," +
                        "locations blob not null," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view resource_usages_view as " +
                        "select ru1.fk_resource_uuid, ru1.sequence_number, ru1.is_deleted," +
                            "ru1.tracked_data_store_uuid, ru1.tracked_data_store_timestamp," +
                            "ru1.tracked_data_store_name, ru1.tracked_uuid, ru1.locations " +
                        "from resource_usages as ru1 left outer join resource_usages as ru2 on " +
                            "ru1.fk_resource_uuid = ru2.fk_resource_uuid and " +
                            "ru1.sequence_number < ru2.sequence_number " +
                        "where ru2.sequence_number is null"
        );

        s.addBatch(
                "create table resource_usage_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table tags (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "name blob not null," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view tags_view as " +
                        "select t1.fk_resource_uuid, t1.sequence_number, t1.is_deleted, t1.name " +
                        "from tags as t1 left outer join tags as t2 on " +
                            "t1.fk_resource_uuid = t2.fk_resource_uuid and " +
                            "t1.sequence_number < t2.sequence_number " +
                        "where t2.sequence_number is null"
        );

        s.addBatch(
                "create table tag_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table templates (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "name blob not null," +
                        "page_size blob not null," +
                        "regions blob not null," +
                        "background blob," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view templates_view as " +
                        "select t1.fk_resource_uuid, t1.sequence_number, t1.is_deleted, " +
                            "t1.name, t1.page_size, t1.regions, t1.background " +
                        "from templates as t1 left outer join templates as t2 on " +
                            "t1.fk_resource_uuid = t2.fk_resource_uuid and " +
                            "t1.sequence_number < t2.sequence_number " +
                        "where t2.sequence_number is null"
        );

        s.addBatch(
                "create table template_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table typefaces (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "name blob not null," +
                        "characters blob," +
                        "character_bounds blob," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view typefaces_view as " +
                        "select t1.fk_resource_uuid, t1.sequence_number, t1.is_deleted, " +
                            "t1.name, t1.characters, t1.character_bounds " +
                        "from typefaces as t1 left outer join typefaces as t2 on " +
                            "t1.fk_resource_uuid = t2.fk_resource_uuid and " +
                            "t1.sequence_number < t2.sequence_number " +
                        "where t2.sequence_number is null"
        );

        s.addBatch(
                "create table typeface_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.addBatch(
                "create table yearbook_properties (" +
                        "fk_resource_uuid blob not null," +
                        "sequence_number integer not null," +
                        "is_deleted integer not null," +
                        "yearbook_plan blob," +
                        "brand blob," +
                        "application_version integer," +
                        "production_id integer," +
                        "activation_code blob," +
                        "activation_timestamp blob," +
                        "book_role blob," +
                        "book_title blob," +
                        "expected_book_quantity integer," +
                        "expected_page_quantity integer," +
                        "body_color blob," +
                        "page_size blob," +
                        "portrait_typeface blob," +
                        "portrait_text_size real," +
                        "cover_plan blob," +
                        "cover_color blob," +
                        "binding blob," +
                        "cover_board_thickness blob," +
                        "cover_paper_weight blob," +
                        "primary key (fk_resource_uuid, sequence_number)" +
                ")"
        );

        s.addBatch(
                "create view yearbook_properties_view as " +
                    "select yp1.* from yearbook_properties as yp1 left outer " +
                    "join yearbook_properties as yp2 on " +
                            "yp1.fk_resource_uuid = yp2.fk_resource_uuid and " +
                            "yp1.sequence_number < yp2.sequence_number " +
                    "where yp2.sequence_number is null"
        );

        s.addBatch(
                "create table yearbook_properties_checkpoints (" +
                        "fk_resource_uuid blob not null primary key," +
                        "fk_sequence_number integer not null" +
                ")"
        );

        s.executeBatch();

    }

    /**
     * Builds one handler per resource type in a fixed order, which is also the order
     * loadTypeHandler searches. The export and yearbook properties handlers depend on the schema:
     * the current ones for DATASTORE_VERSION, the legacy ones for any other user_version. Handlers
     * extending AbstractTypeHandler are then given the connection through init, so the connection
     * field must already be set when this runs.
     */
    private List<TypeHandler<?>> createTypeHandlers(DataStoreHandle handle, int userVersion)
            throws SQLException {

        assert handle != null;

        List<TypeHandler<?>> handlers = new LinkedList<TypeHandler<?>>();

        handlers.add(new CategoryHandler(handle));

        handlers.add(new CoverHandler(handle));

        if (userVersion == DATASTORE_VERSION) {

            handlers.add(new ExportPropertiesHandler(handle));

        }
        else {

            handlers.add(new LegacyExportPropertiesHandler(handle));

        }

        handlers.add(new PageHandler(handle));

        handlers.add(new PersonHandler(handle));

        handlers.add(new PictureHandler(handle));

        handlers.add(new PortraitGroupHandler(handle));

        // The resource usage handler also receives a JSON list converter for ResourceHandle
        // values.
        handlers.add(new ResourceUsageHandler(handle, (new JSONConverterService()).getListConverter(ResourceHandle.class)));

        handlers.add(new TagHandler(handle));

        handlers.add(new TemplateHandler(handle));

        handlers.add(new TypefaceHandler(handle));

        if (userVersion == DATASTORE_VERSION) {

            handlers.add(new YearbookPropertiesHandler(handle));

        }
        else {

            handlers.add(new LegacyYearbookPropertiesHandler(handle));

        }

        for (TypeHandler<?> handler : handlers) {

            if (handler instanceof AbstractTypeHandler) {

                ((AbstractTypeHandler) handler).init(connection);

            }

        }

        return handlers;

    }

    /**
     * Callers ensure the table is empty beforehand: either the file is new, or the second
     * constructor has just run clearHandle.
     */
    private void storeHandle() throws SQLException {

        assert connection != null;
        assert handle != null;

        // This must be a single record.
        PreparedStatement ps = connection.prepareStatement(
                "insert into handle (uuid, timestamp, name) values (?, ?, ?)"
        );

        ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
        ps.setLong(2, handle.getCreated());
        ps.setBytes(3, StringUtil.getUTF8Bytes(handle.getName()));

        ps.execute();

        SQLUtil.closeQuietly(ps);

    }

    /**
     * Reads the first handle row, parsing the UUID from its UTF-8 string form. Returns null when
     * the table is empty.
     */
    private DataStoreHandle loadHandle() throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        DataStoreHandle handle = null;

        Statement s = null;
        ResultSet rs = null;

        try {

            s = connection.createStatement();

            rs = s.executeQuery("select uuid, timestamp, name from handle");

            if (rs.next()) {

                UUID uuid = UUID.fromString(
                        StringUtil.getUTF8String(rs.getBytes("uuid"))
                );

                long timestamp = rs.getLong("timestamp");

                String name = StringUtil.getUTF8String(rs.getBytes("name"));

                handle = new DataStoreHandle(uuid, timestamp, name);

            }

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(s);

        }

        return handle;

    }

    private void clearHandle() throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        Statement s = null;

        try {

            s = connection.createStatement();

            s.execute("delete from handle");

        }
        finally {

            SQLUtil.closeQuietly(s);

        }

    }

    /**
     * Writes this instance's id only when the table is empty, so an id left by another session is
     * kept and that session keeps ownership. Callers that mean to take over, such as resetSession
     * and the second constructor, clear the table first.
     */
    private void storeSessionId() throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        assert sessionId != null;

        if (loadSessionId() == null) {

            PreparedStatement ps = null;

            try {

                ps = connection.prepareStatement(
                        "insert into session (uuid) values (?)"
                );

                ps.setBytes(1, StringUtil.getUTF8Bytes(sessionId.toString()));

                ps.execute();

            }
            finally {

                SQLUtil.closeQuietly(ps);

            }

        }

    }

    /**
     * Parses the first session row back into a UUID, or returns null when the table is empty;
     * storeSessionId uses the null to decide whether to insert.
     */
    private UUID loadSessionId() throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        UUID sessionId = null;

        Statement s = null;
        ResultSet rs = null;

        try {

            s = connection.createStatement();

            rs = s.executeQuery("select uuid from session");

            if (rs.next()) {

                sessionId = UUID.fromString(
                        StringUtil.getUTF8String(rs.getBytes("uuid"))
                );

            }

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(s);

        }

        return sessionId;

    }

    private void clearSessionId() throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        Statement s = null;

        try {

            s = connection.createStatement();

            s.execute("delete from session");

        }
        finally {

            SQLUtil.closeQuietly(s);

        }

    }

    /**
     * Inserts the statistics row with the application name and version, the OS description and the
     * creation time. The last_saved columns stay null, which marks the store as temporary.
     */
    private void storeCreationStatistics() throws SQLException {

        assert connection != null;

        PreparedStatement ps = null;

        try {

            ps = connection.prepareStatement(
                    "insert into statistics (created_by_version, created_by_os, created) values (?, ?, ?)"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(
                            new StringBuilder()
                                    .append(ApplicationProperties.APPLICATION_NAME)
                                    .append(" ")
                                    .append("13.1.4")
                                    .toString()
                    )
            );

            ps.setBytes(2, StringUtil.getUTF8Bytes(this.getOsString()));

            ps.setBytes(3, StringUtil.getUTF8Bytes(this.getDateAndTimeString()));

            ps.execute();

        }
        finally {

            SQLUtil.closeQuietly(ps);

        }

    }

    /**
     * The update has no WHERE clause, so it rewrites the last-save fields of every statistics row;
     * the store keeps one row. If the table has no row, the update changes nothing and isTemporary
     * stays false.
     */
    private void storeSaveStatistics() throws SQLException {

        assert connection != null;

        PreparedStatement ps = null;

        try {

            ps = connection.prepareStatement(
                    "update statistics set last_saved = ?, last_saved_by_version = ?, last_saved_by_os = ?"
            );

            ps.setBytes(1, StringUtil.getUTF8Bytes(this.getDateAndTimeString()));

            ps.setBytes(2, StringUtil.getUTF8Bytes(
                            new StringBuilder()
                                    .append(ApplicationProperties.APPLICATION_NAME)
                                    .append(" ")
                                    .append("13.1.4")
                                    .toString()
                    )
            );

            ps.setBytes(3, StringUtil.getUTF8Bytes(this.getOsString()));

            ps.execute();

        }
        finally {

            SQLUtil.closeQuietly(ps);

        }

    }

    /**
     * Formatted with the JVM's default locale in the short style, so the stored text differs
     * between machines and is kept only as UTF-8 bytes.
     */
    private String getDateAndTimeString() {

        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());

    }

    /**
     * The os.name system property followed by os.version in parentheses.
     */
    private String getOsString() {

        return String.format("%s (%s)", System.getProperty("os.name"), System.getProperty("os.version"));

    }

    /**
     * Called only by the second constructor, just before new creation statistics are stored, so
     * the table ends up with a single row.
     */
    private void clearStatistics() throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        Statement s = null;

        try {

            s = connection.createStatement();

            s.execute("delete from statistics");

        }
        finally {

            SQLUtil.closeQuietly(s);

        }

    }

    /**
     * Tells whether the given store holds work that only a save keeps: a local store that is
     * temporary, or one with changes that would roll back.
     */
    public static boolean holdsUnsavedWork(DataStore store) {
        // Stores of any other DataStore type always count as saved. isTemporary is asked first,
        // and wouldRollback only when it returns false; both throw IllegalStateException on a
        // closed connection.
        return store instanceof SQLiteDataStore &&
                (((SQLiteDataStore) store).isTemporary() || ((SQLiteDataStore) store).wouldRollback());
    }

    /**
     * Temporary means a statistics row exists with last_saved null: the store was created or given
     * a new identity and never committed. An empty statistics table gives false.
     */
    public boolean isTemporary() {

        failOnReadAccessViolation();

        boolean isTemporary = false;

        Statement s = null;
        ResultSet rs = null;

        try {

            connectionLock.lock();

            s = connection.createStatement();

            rs = s.executeQuery("select last_saved from statistics");

            isTemporary = (rs.next() && (rs.getString(1) == null));

        }
        catch (SQLException sql) {

            throw wrappedThrowable(sql);

        }
        finally {

            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(s);

            connectionLock.unlock();

        }

        return isTemporary;

    }

    /**
     * Reads the connection state under connectionLock. An SQLException from isClosed is taken to
     * mean the connection is closed, so this method never throws.
     */
    private boolean isConnected() {

        boolean isConnected = false;

        if (connection != null) {

            try {

                connectionLock.lock();

                isConnected = !connection.isClosed();

            }
            catch (SQLException sql) {

                // Do nothing, since the connection is presumed closed.

            }
            finally {

                connectionLock.unlock();

            }

        }

        return isConnected;

    }

    /**
     * Writability is judged from the file through FileUtil, not from the connection. The
     * constructor and open() skip storing the session id for files that fail this check.
     */
    private boolean isWritable() {

        assert file != null;

        return FileUtil.isWritable(file);

    }

    /**
     * Three outcomes, checked in order: a non-writable file raises IllegalArgumentException, a
     * closed connection raises IllegalStateException, and a session mismatch from lock() raises
     * IllegalArgumentException wrapping DataStoreInUseException. The public write methods catch
     * all three, print the trace and return without writing.
     */
    private void failOnWriteAccessViolation() {

        if (!this.isWritable()) {

            // TODO: Create a checked exception (like a DataStoreReadOnlyException) instead for this.
            throw new IllegalArgumentException("This should be a checked exception.");

        }
        else if (!isConnected()) {

            throw new IllegalStateException("Attempt to write to a closed connection.");

        }
        else {

            try {

                this.lock();

            }
            catch (DataStoreInUseException e) {

                throw new IllegalArgumentException(e);

            }

        }

    }

    /**
     * Compares the exact class, not subclasses. A plain SQLException becomes
     * DataStoreMediaException, while a subclass such as SQLTimeoutException, or any other
     * throwable, becomes a bare RuntimeException with it as the cause.
     */
    public RuntimeException wrappedThrowable(Throwable throwable) {

        RuntimeException wrapped = null;

        if (SQLException.class.equals(throwable.getClass())) {

            wrapped = new DataStoreMediaException(throwable);

        }
        else {

            wrapped = new RuntimeException(throwable);

        }

        return wrapped;

    }

    /**
     * Reads need only an open connection; unlike writes, they check neither file writability nor
     * session ownership.
     */
    private void failOnReadAccessViolation() {

        if (!isConnected()) {

            throw new IllegalStateException("Attempt to read from a closed connection.");

        }

    }

    /**
     * Registers a random UUID through the checking overload, which would raise
     * DataStoreMediaException on a collision.
     */
    private UUID allocateResourceUUID() throws SQLException {

        return allocateResourceUUID(UUID.randomUUID());

    }

    /**
     * Checks and then inserts the UTF-8 bytes of the UUID string. A UUID already present throws
     * DataStoreMediaException before the insert, so each UUID is registered at most once.
     */
    private UUID allocateResourceUUID(UUID uuid) throws SQLException {

        assert connection != null;
        assert connectionLock.isLocked();

        PreparedStatement uuidCheck = null;
        PreparedStatement insert = null;
        ResultSet rs = null;

        try {

            uuidCheck = connection.prepareStatement(
            	"select count(*) as count from resources where uuid = ?"
            );

            uuidCheck.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));

            rs = uuidCheck.executeQuery();

            if (rs.next()) {

            	if (rs.getInt("count") > 0) {

                    throw new DataStoreMediaException("Inserting duplicate UUID");

                }

            }

            SQLUtil.closeQuietly(rs);

            insert = connection.prepareStatement(
                    "insert into resources (uuid) values (?)"
            );

            insert.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));

            insert.execute();

            return uuid;

        }
        finally {

            SQLUtil.closeQuietly(uuidCheck);
            SQLUtil.closeQuietly(insert);
            SQLUtil.closeQuietly(rs);

        }

    }

    /**
     * The first handler whose wouldHandle accepts the class wins; if none does,
     * IllegalArgumentException names the class. It reads only the in-memory list and does not take
     * the lock.
     */
    private TypeHandler<?> loadTypeHandler(Class<?> klass) {

        TypeHandler<?> selectedHandler = null;

        for (TypeHandler<?> typeHandler : typeHandlers) {

            if (typeHandler.wouldHandle(klass)) {

                selectedHandler = typeHandler;

                break;

            }

        }

        if (selectedHandler == null) {

            throw new IllegalArgumentException(
                    String.format("No handlers are available for %s.", klass.getName())
            );

        }

        return selectedHandler;

    }

    /**
     * Runnable wrapper around one connection, suited to running on a separate thread, as
     * createConnectionCleaner builds it.
     */
    private static class ConnectionCleaner implements Runnable {

        private final Connection connection;

        private final Logger logger = Logger.getLogger(ConnectionCleaner.class.getName());

        /**
         * A null connection is rejected here, so run() can always call close() on it.
         */
        public ConnectionCleaner(Connection connection) {

            if (connection == null) {

                throw new NullPointerException("The connection argument can not be null.");

            }

            this.connection = connection;

        }

        /**
         * Closes the wrapped connection, logging any failure.
         */
        @Override
        public void run() {

            try {

                connection.close();

                logger.fine("Connection clean up finished.");

            }
            catch (SQLException sql) {

               logger.log(Level.SEVERE, "Failed to close SQLite connection.", sql);

            }

        }

    }

}
