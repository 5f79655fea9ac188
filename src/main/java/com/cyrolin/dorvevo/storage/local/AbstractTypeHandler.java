package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.serialization.json.DataStoreHandleConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.util.SQLUtil;
import com.cyrolin.dorvevo.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The <code>AbstractTypeHandler</code> handles much of the boiler plate and
 * "special" code that surrounds reading and writing data to SQLite.
 * 
 * @param <T>
 *            The actual resource type the handler will handle.
 */
public abstract class AbstractTypeHandler<T extends Resource> implements TypeHandler<T> {

    /**
     * The resource table keeps every version of a resource by uuid and sequence_number, and the
     * view exposes the newest. The checkpoint table holds, per uuid, the sequence number from
     * which rollback deletes. Table and view names are filled in with String.format because SQL
     * identifiers cannot be bound.
     */
    private static final String COMMIT_QUERY = "delete from %s";
    private static final String COUNT_QUERY = "select count(fk_resource_uuid) as count from %s where is_deleted = ?";
    /**
     * A tagged resource counts only when both its newest version and the tag relation are not
     * deleted.
     */
    private static final String COUNT_TAGS_QUERY = "select count(*) as count from %s as r_view inner join resource_relations as r_r on r_view.fk_resource_uuid = r_r.fk_resource_uuid where r_r.fk_tag_uuid = ? and r_view.is_deleted = ? and r_r.is_deleted = ?";
    private static final String GET_QUERY = "select * from %s where fk_resource_uuid = ? and is_deleted = ?";
    private static final String LIST_QUERY = "select * from %s where is_deleted = ?";

    /**
     * Deletes every version at or above the checkpoint. With checkpoint 5 and versions 3 to 7,
     * only versions 3 and 4 remain.
     */
    private static final String RESOURCE_ROLLBACK_QUERY = "delete from %s where fk_resource_uuid = ? and sequence_number >= ?";
    private static final String CHECKPOINT_ROLLBACK_QUERY = "delete from %s";
    private static final String GET_CHECKPOINTS_QUERY = "select fk_resource_uuid, fk_sequence_number from %s";
    private static final String GET_SEQUENCE_NUMBER_QUERY = "select max(sequence_number) as sequence_number from %s where fk_resource_uuid = ?";
    private static final String GET_CHECKPOINT_QUERY = "select fk_sequence_number from %s where fk_resource_uuid = ?";
    private static final String SET_CHECKPOINT_QUERY = "insert into %s (fk_resource_uuid, fk_sequence_number) values (?, ?)";
    private static final String WOULD_ROLLBACK_QUERY = "select count(*) as count from %s";
    private static final String IS_DELETED_QUERY = "select is_deleted from %s where fk_resource_uuid = ?";

    protected final DataStoreHandle dsHandle;

    private final String resourceTableName;
    private final String resourceViewName;
    private final String checkpointTableName;

    /**
     * Creates an instance of <code>AbstractTypeHandler</code> based on the
     * given arguments.
     * 
     * @param dsHandle
     *            A valid and fully loaded datastore handle.
     * @param resourceTableName
     *            The immutable resource table that contains all data that could
     *            be set/thought of as a record.
     * @param resourceViewName
     *            The immutable view that is derived from the resource table
     *            which addresses ONLY the newest version of the resources on an
     *            individual basis.
     * @param checkpointTableName
     *            The mutable and transient table that contains information about
     *            the modified resource.
     */
    protected AbstractTypeHandler(final DataStoreHandle dsHandle, final String resourceTableName,
            final String resourceViewName, final String checkpointTableName) {

        // Checked only when the JVM runs with assertions enabled.
        assert (dsHandle != null);
        assert (resourceTableName != null);
        assert (resourceViewName != null);
        assert (checkpointTableName != null);

        this.dsHandle = dsHandle;
        this.resourceTableName = resourceTableName;
        this.resourceViewName = resourceViewName;
        this.checkpointTableName = checkpointTableName;
    }

    /**
     * The method that is exposed to the outer <code>SQLiteDataStore</code> to
     * initialize the handler and get it ready to perform queries.
     * 
     * @param connection
     *            The connection to use while initializing this handler.
     * @throws SQLException
     *             If anything were to go wrong with this initialization.
     */
    protected abstract void init(final Connection connection) throws SQLException;

    @Override
    public void commit(final Connection connection) throws SQLException {
        Statement s = null;

        try {
            s = connection.createStatement();
            // Clears checkpoints only. All resource versions are kept, and a later rollback has
            // nothing to undo.
            s.execute(String.format(COMMIT_QUERY, checkpointTableName));
        } finally {
            SQLUtil.closeQuietly(s);
        }
    }

    @Override
    public int count(final Connection connection) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(COUNT_QUERY, resourceViewName));
            // Counts only newest versions not marked deleted. No row gives 0.
            ps.setBoolean(1, Boolean.FALSE);

            rs = ps.executeQuery();

            int count = 0;

            if (rs.next()) {
                count = rs.getInt("count");
            }

            return count;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    /**
     * Reads from the cursor's current position to the end. Rows already passed are skipped, and an
     * empty set gives an empty list.
     */
    @Override
    public List<T> createResources(final ResultSet rs) throws SQLException {
        List<T> resources = new LinkedList<T>();

        while (rs.next()) {
            resources.add(createResource(rs));
        }

        return resources;
    }

    @Override
    public T get(final Connection connection, final ResourceHandle handle) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(GET_QUERY, resourceViewName));
            // UUIDs are stored as UTF-8 bytes of their canonical string, so every lookup must
            // encode the same way to match.
            ps.setBytes(1, StringUtil.getUTF8Bytes(handle.getUUID().toString()));
            ps.setBoolean(2, Boolean.FALSE);

            rs = ps.executeQuery();

            T resource = null;

            // A deleted or unknown uuid gives null.
            if (rs.next()) {
                resource = createResource(rs);
            }

            return resource;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    @Override
    public List<T> list(final Connection connection) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(LIST_QUERY, resourceViewName));
            ps.setBoolean(1, Boolean.FALSE);

            rs = ps.executeQuery();

            return createResources(rs);
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    @Override
    public void rollback(final Connection connection) throws SQLException {
        PreparedStatement ps = null;

        try {
            // We will perform this dance regardless of if it will
            // be ran multiple times. The reason for this is that if more time
            // passes between the various times it gets ran it does not matter
            // because the counts are incremented
            // monotonically.
            // This means that only the first time will affect changes.
            Map<UUID, Integer> checkpoints = getAllCheckpoints(connection);

            // An empty checkpoint table issues no statements at all.
            if (checkpoints.size() > 0) {
                // Create the prepared statement
                ps = connection.prepareStatement(String.format(RESOURCE_ROLLBACK_QUERY,
                        resourceTableName));

                // For each item in our hash map execute a statement
                for (UUID uuid : checkpoints.keySet()) {
                    ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
                    ps.setInt(2, checkpoints.get(uuid));

                    ps.execute();
                }

                // Need to close this to make sure the system resources
                // are removed.
                SQLUtil.closeQuietly(ps);

                // Only after all of our rolling back is done should we
                // clear out the checkpoints table.
                ps = connection.prepareStatement(String.format(CHECKPOINT_ROLLBACK_QUERY,
                        checkpointTableName));
                // Checkpoints are cleared only after every resource delete succeeded. If one fails
                // they remain and rollback can be repeated, because deleting from the same
                // sequence number again removes nothing more.
                ps.execute();
            }
        } finally {
            SQLUtil.closeQuietly(ps);
        }
    }

    @Override
    public boolean wouldRollback(final Connection connection) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(WOULD_ROLLBACK_QUERY, checkpointTableName));
            rs = ps.executeQuery();

            // True while any checkpoint row exists for this type, that is, until the next commit
            // or rollback clears the table.
            return (rs.next() && rs.getInt("count") > 0);
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    protected abstract boolean isResourceSet(final ResultSet rs);

    /**
     * Creates a resource from a result set.
     * 
     * @param rs
     *            The valid result set.
     * @return The new resource that will be a member of more data elements.
     * @throws SQLException
     */
    protected abstract T createResource(final ResultSet rs) throws SQLException;

    protected int countResourcesWithTag(final Connection connection, final Tag tag)
            throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(COUNT_TAGS_QUERY, resourceViewName));
            ps.setBytes(1, StringUtil.getUTF8Bytes(tag.getHandle().getUUID().toString()));
            ps.setBoolean(2, Boolean.FALSE);
            ps.setBoolean(3, Boolean.FALSE);

            rs = ps.executeQuery();

            int count = 0;

            if (rs.next()) {
                count = rs.getInt("count");
            }

            return count;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    /**
     * Finds the largest sequence number for this resource in the given table.
     * 
     * @param connection
     *            The valid open connection.
     * @param uuid
     *            The uuid of the resouce to search for.
     * @return The sequence number. Defaulting to <code>-1</code> if the uuid
     *         cannot be found.
     * @throws SQLException
     */
    protected int getMaxSequenceNumber(final Connection connection, final UUID uuid)
            throws SQLException {

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(GET_SEQUENCE_NUMBER_QUERY,
                    resourceTableName));
            ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));

            rs = ps.executeQuery();

            int checkpoint = -1;

            if (rs.next()) {
                // max() over no rows still returns one row holding NULL. getInt reads that as 0,
                // so wasNull is what keeps an unknown uuid at -1 instead of looking like version
                // 0.
                checkpoint = rs.getInt("sequence_number");

                // The wasNull method on the result set
                // tracks if the last value was NULL.
                // In our case the most recent column
                // call to getInt is nothing or NULL as
                // a '-1' value does not exist in the results.
                if (rs.wasNull()) {
                    checkpoint = -1;
                }
            }

            return checkpoint;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    /**
     * Gets the most recent checkpoint set for a uuid. Searches the checkpoint
     * table for this data and only returns the table that is relavent.
     * 
     * @param connection
     *            The opened connection to use.
     * @param uuid
     *            The resouce uuid to look for.
     * @return The checkpoint for the uuid, or <code>-1</code> if no checkpoint
     *         could be found.
     * @throws SQLException
     */
    private int getCheckpoint(final Connection connection, final UUID uuid) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(GET_CHECKPOINT_QUERY, checkpointTableName));
            ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));

            rs = ps.executeQuery();

            // -1 stands for no checkpoint row. A stored -1 reads the same.
            int checkpoint = -1;

            if (rs.next()) {
                checkpoint = rs.getInt("fk_sequence_number");
            }

            return checkpoint;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    /**
     * Extracts a hash from the checkpoint table that will map the resource uuid
     * by the checkpoint number. This can be used to rollback all data in the
     * system.
     * 
     * @param connection
     *            The opened connection to use.
     * @return A map of resource uuids to their checkpoints.
     * @throws SQLException
     *             If anything dealing with the data store goes wrong.
     */
    protected Map<UUID, Integer> getAllCheckpoints(final Connection connection)
            throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(GET_CHECKPOINTS_QUERY, checkpointTableName));

            rs = ps.executeQuery();

            // A uuid appearing in more than one row keeps the value of the last row read.
            Map<UUID, Integer> checkpoints = new HashMap<UUID, Integer>();

            while (rs.next()) {
                checkpoints.put(UUID.fromString(StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid"))),
                        rs.getInt("fk_sequence_number"));
            }

            return checkpoints;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    /**
     * Sets the checkpoint if it does not already exist for this uuid.
     * 
     * @param connection
     * @param uuid
     * @param checkpoint
     * @throws SQLException
     */
    protected void setCheckpoint(final Connection connection, final UUID uuid, final int checkpoint)
            throws SQLException {
        // The first checkpoint wins. Setting 3 and then 7 keeps 3, so rollback returns to the
        // state before the first change since the last commit or rollback.
        int current = getCheckpoint(connection, uuid);

        // Set the checkpoint only if one does not already exist
        if (current == -1) {
            PreparedStatement ps = null;

            try {
                ps = connection.prepareStatement(String.format(SET_CHECKPOINT_QUERY,
                        checkpointTableName));
                ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
                ps.setInt(2, checkpoint);

                ps.execute();
            } finally {
                SQLUtil.closeQuietly(ps);
            }
        }
    }

    /**
     * Determines if a resource by uuid is deleted.
     * 
     * @param connection
     * @param uuid
     * @return
     * @throws SQLException
     */
    protected boolean isDeleted(final Connection connection, final UUID uuid) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(String.format(IS_DELETED_QUERY, resourceViewName));
            ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));

            rs = ps.executeQuery();

            // If there is no next entry, this has never existed.
            // This is technically an illegal argument exception, but we will
            // let the developer decide
            // this is the case not us.
            boolean isDeleted = true;

            // If there is a next entry then we can derive the null and false
            // values from the
            // return of the query.
            if (rs.next()) {
                // getBoolean reads a NULL is_deleted as false, so such a row counts as not
                // deleted.
                isDeleted = rs.getBoolean("is_deleted");
            }

            return isDeleted;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    /**
     * Extracts a <code>String</code> that is expected to be a UUID.
     * 
     * @param rs
     * @param columnName
     * @return The UUID or NULL
     * @throws SQLException
     */
    protected UUID getUuid(final ResultSet rs, final String columnName) throws SQLException {
        UUID value = null;

        String formatted = getString(rs, columnName);

        if (formatted != null) {
            // A malformed value throws IllegalArgumentException from UUID.fromString.
            value = UUID.fromString(formatted);
        }

        return value;
    }

    /**
     * Sets the <code>UUID</code> as a <code>String</code> using the default
     * <code>toString()</code> method.
     * 
     * @param ps
     * @param parameterIndex
     * @param value
     * @throws SQLException
     */
    protected void setUuid(final PreparedStatement ps, final int parameterIndex, final UUID value)
            throws SQLException {
        String serialized = null;

        if (value != null) {
            serialized = value.toString();
        }

        setString(ps, parameterIndex, serialized);
    }

    /**
     * The stored name must match a constant exactly. An unknown name throws
     * IllegalArgumentException, so renaming a constant breaks reading older rows.
     */
    protected <E extends Enum<E>> E getEnum(final Class<E> enumType, final ResultSet rs,
            final String columnName) throws SQLException {

        String enumName = getString(rs, columnName);
        E enumValue = null;

        if (enumName != null) {
            enumValue = Enum.valueOf(enumType, enumName);
        }

        return enumValue;
    }

    protected <E extends Enum<E>> void setEnum(final PreparedStatement ps,
            final int parameterIndex, final E value) throws SQLException {
        // Stores name() rather than ordinal(), so reordering constants keeps stored values valid.
        setString(ps, parameterIndex, (value != null) ? value.name() : null);
    }

    /**
     * Reads a date stored as a string in the
     * {@link SQLiteDataStoreConstants#COLUMN_DATE_FORMAT} format.
     * 
     * @param rs
     *            The result set to pull the proper date.
     * @param columnName
     *            The name of the column to pull from.
     * @return A date based on the stored data or <code>null</code>.
     * @throws SQLException
     *             If anything were to go wrong with SQLite.
     */
    protected Date getDate(final ResultSet rs, final String columnName) throws SQLException {
        String dateString = getString(rs, columnName);

        Date date = null;

        if (dateString != null) {
            try {
                date = SQLiteDataStoreConstants.COLUMN_DATE_FORMAT.parse(dateString);
            } catch (ParseException parse) {
                // A parse failure is rethrown unchecked, with the column name for context.
                throw new IllegalArgumentException("Invalid data in column " + columnName, parse);
            }
        }

        return date;
    }

    /**
     * Formats the given date into a string using the
     * {@link SQLiteDataStoreConstants#COLUMN_DATE_FORMAT} and stores it using
     * the {@link AbstractTypeHandler#setString(PreparedStatement, int, String)}
     * method.
     * 
     * @param ps
     *            The prepared statement to store the data in.
     * @param parameterIndex
     *            The index to store the formatted data.
     * @param value
     *            The date to store.
     * @throws SQLException
     */
    protected void setDate(final PreparedStatement ps, final int parameterIndex, final Date value)
            throws SQLException {

        String formatted = null;

        if (value != null) {
            formatted = SQLiteDataStoreConstants.COLUMN_DATE_FORMAT.format(value);
        }

        setString(ps, parameterIndex, formatted);
    }

    /**
     * Shared by setResourceHandle and getResourceHandle, so a stored handle reads back through the
     * same format.
     */
    private final ResourceHandleConverter resourceHandles = new ResourceHandleConverter(
            new DataStoreHandleConverter());

    protected void setResourceHandle(final PreparedStatement ps, final int parameterIndex,
            final ResourceHandle value) throws SQLException {
        String formatted = null;

        if (value != null) {
            formatted = resourceHandles.buildString(value);
        }

        setString(ps, parameterIndex, formatted);
    }

    protected ResourceHandle getResourceHandle(final ResultSet rs, final String columnName)
            throws SQLException {
        ResourceHandle value = null;

        String formatted = getString(rs, columnName);

        if (formatted != null) {
            value = resourceHandles.buildObject(formatted);
        }

        return value;
    }

    protected String getString(final ResultSet rs, final String columnName) throws SQLException {
        // All strings travel as UTF-8 bytes. A column must be written with setString and read with
        // this method to round-trip.
        return StringUtil.getUTF8String(rs.getBytes(columnName));
    }

    protected void setString(final PreparedStatement ps, final int parameterIndex,
            final String value) throws SQLException {
        ps.setBytes(parameterIndex, StringUtil.getUTF8Bytes(value));
    }

    protected Integer getInteger(final ResultSet rs, final String columnName) throws SQLException {
        Integer integer = null;

        int intValue = rs.getInt(columnName);

        // If the retrieved value was null it would default
        // to 0.
        // So we check if the last retrieve was null and,
        // if not, then we will set the value.
        if (!rs.wasNull()) {
            integer = Integer.valueOf(intValue);
        }

        return integer;
    }

    protected void setInteger(final PreparedStatement ps, final int parameterIndex, final Integer value)
            throws SQLException {

        // Primitives will default to '0' so we need to check
        // for when we need to set the value as null.
        if (value != null) {
            ps.setInt(parameterIndex, value);
        } else {
            ps.setNull(parameterIndex, Types.INTEGER);
        }
    }

    protected Float getFloat(final ResultSet rs, final String columnName) throws SQLException {
        Float floatObject = null;

        float floatValue = rs.getFloat(columnName);

        // getFloat returns 0 for SQL NULL, so wasNull separates a stored 0 from NULL.
        if (!rs.wasNull()) {
            floatObject = Float.valueOf(floatValue);
        }

        return floatObject;
    }

    protected void setFloat(final PreparedStatement ps, final int parameterIndex, final Float value)
            throws SQLException {

        if (value != null) {
            ps.setFloat(parameterIndex, value);
        } else {
            ps.setNull(parameterIndex, Types.REAL);
        }
    }

    protected Boolean getBoolean(final ResultSet rs, final String columnName) throws SQLException {
        Boolean object = null;

        boolean primitive = rs.getBoolean(columnName);

        // getBoolean returns false for SQL NULL, so wasNull separates a stored false from NULL.
        if (!rs.wasNull()) {
            object = primitive;
        }

        return object;
    }

    protected void setBoolean(final PreparedStatement ps, final int parameterIndex, final Boolean value)
            throws SQLException {

        if (value != null) {
            ps.setBoolean(parameterIndex, value);
        } else {
            ps.setNull(parameterIndex, Types.BOOLEAN);
        }
    }
}
