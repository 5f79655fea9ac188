/*
 * Stores ResourceUsage objects as append-only versioned rows in the resource_usages table and
 * reads them back through resource_usages_view, which shows only the highest sequence number per
 * resource. put writes version 0, update appends a new version, and remove appends a row flagged
 * is_deleted; nothing is overwritten or deleted in place. A getMaxSequenceNumber result of -1 is
 * treated as "no row yet". The tracked resource's data-store handle is split into uuid, timestamp
 * and name columns, and the location list is stored as JSON text built by the converter.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.util.SQLUtil;
import com.cyrolin.dorvevo.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles {@link ResourceUsage} resources.
 *
 */
public class ResourceUsageHandler extends AbstractTypeHandler<ResourceUsage> {
    
    /**
     * Used only by isResourceSet to log result sets that lack a required column.
     */
    private final Logger
        logger = Logger.getLogger(ResourceUsageHandler.class.getName());
    
    /**
     * Turns the location list into the JSON text of the locations column when writing, and back
     * into a list when reading.
     */
    private final JSONListConverter<ResourceHandle>
        resourceHandleListConverter;
    
    /**
     * Creates a new ResourceUsageHandler.
     * @param dsHandle the handle to the {@link DataStoreHandle} this handler
     * will service.
     * @param resourceHandleListConverter a converter for lists of
     * {@link ResourceHandle} instances.
     */
    protected ResourceUsageHandler(final DataStoreHandle dsHandle,
            final JSONListConverter<ResourceHandle> resourceHandleListConverter){
        // These table, view and checkpoint names must match the DDL for resource usages in
        // SQLiteDataStoreConstants.
        super(dsHandle, "resource_usages", "resource_usages_view",
                "resource_usage_checkpoints");
        this.resourceHandleListConverter = resourceHandleListConverter;
    }

    @Override
    protected void init(final Connection connection) throws SQLException {
        // Do nothing
    }

    /**
     * The owning handle always uses this handler's own dsHandle, while the tracked handle gets a
     * new DataStoreHandle rebuilt from its three stored columns; rs must already be positioned on
     * a row.
     */
    @Override
    protected ResourceUsage createResource(ResultSet rs) throws SQLException {
        // Checking the columns first makes a wrong result set fail with IllegalArgumentException
        // instead of a SQLException from getBytes.
        if (!isResourceSet(rs)){
            throw new IllegalArgumentException("The rs argument does not "
                    +"contain resource usage objects.");
        }
        // UUIDs are stored as the UTF-8 bytes of their text form, so they are decoded first and
        // then parsed; a malformed value makes UUID.fromString throw.
        final UUID resourceId = UUID.fromString(StringUtil.getUTF8String(
                rs.getBytes("fk_resource_uuid")));
        final UUID trackedDataStoreId = UUID.fromString(StringUtil.
                getUTF8String(rs.getBytes("tracked_data_store_uuid")));
        final long trackedDataStoreTimestamp = rs.getLong(
                "tracked_data_store_timestamp");
        final String trackedDataStoreName = StringUtil.getUTF8String(rs
                .getBytes("tracked_data_store_name"));
        final UUID trackedId = UUID.fromString(StringUtil.getUTF8String(rs
                .getBytes("tracked_uuid")));
        // Reverses the buildString call in insertResourceUsageEntry.
        final List<ResourceHandle> locations = this.resourceHandleListConverter
                .buildObject(StringUtil.getUTF8String(rs.getBytes("locations")));
        return new ResourceUsage(new ResourceHandle(this.dsHandle, resourceId),
                new ResourceHandle(new DataStoreHandle(trackedDataStoreId,
                trackedDataStoreTimestamp, trackedDataStoreName), trackedId),
                locations);
    }
    
    /**
     * findColumn throws SQLException for an absent label, so the first missing column of the six
     * that createResource reads ends the probe, logs a warning and yields false instead of
     * propagating.
     */
    @Override
    protected boolean isResourceSet(ResultSet rs){
        boolean isResourceSet = false;
        try {
            rs.findColumn("fk_resource_uuid");
            rs.findColumn("tracked_data_store_uuid");
            rs.findColumn("tracked_data_store_timestamp");
            rs.findColumn("tracked_data_store_name");
            rs.findColumn("tracked_uuid");
            rs.findColumn("locations");
            isResourceSet = true;
        } catch (SQLException sql) {
            logger.log(Level.WARNING, "The rs argument does not contain "
                    + "resource usage objects", sql);
        }
        return isResourceSet;
    }

    /**
     * Counts current, non-deleted usages whose tracked resource is the handle under
     * "resource_handle_property"; when that key is absent or null, it returns 0 without querying.
     */
    public int count(final Connection connection,
            final Map<String, Object> properties) throws SQLException {
        int count = 0;
        final ResourceHandle tracked = (ResourceHandle)properties.get(
                "resource_handle_property");
        if (tracked != null){
            final DataStoreHandle trackedDS = tracked.getDSHandle();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // A match needs all four parts of the tracked identity, so a handle with the same
                // UUIDs but a different data-store timestamp or name is not counted.
                ps = connection.prepareStatement("select count(*) as count "
                        + "from resource_usages_view where "
                        + "tracked_data_store_uuid = ? and "
                        + "tracked_data_store_timestamp = ? and "
                        + "tracked_data_store_name = ? and "
                        + "tracked_uuid = ? and is_deleted = ?");
                ps.setBytes(1, StringUtil.getUTF8Bytes(
                        trackedDS.getUUID().toString()));
                ps.setLong(2, trackedDS.getCreated());
                ps.setBytes(3, StringUtil.getUTF8Bytes(trackedDS.getName()));
                ps.setBytes(4, StringUtil.getUTF8Bytes(
                        tracked.getUUID().toString()));
                // The view already keeps only each resource's latest row, and this filter drops
                // resources whose latest row is a removal marker.
                ps.setBoolean(5, false);
                rs = ps.executeQuery();
                // count(*) yields one row; the wasNull check keeps 0 if the value reads as SQL
                // NULL.
                if (rs.next()){
                    count = rs.getInt("count");
                    if (rs.wasNull()){
                        count = 0;
                    }
                }
            } finally {
                // Closed in finally so both are released even when a setter or the query throws.
                SQLUtil.closeQuietly(rs);
                SQLUtil.closeQuietly(ps);
            }
        }
        return count;
    }

    /**
     * Uses the same filter as count, but passes the rows to the superclass's createResources;
     * without a tracked handle the result is an empty list.
     */
    public List<ResourceUsage> list(final Connection connection,
            final Map<String, Object> properties) throws SQLException {
        final List<ResourceUsage> results = new LinkedList<>();
        final ResourceHandle tracked = (ResourceHandle)properties.get(
                "resource_handle_property");
        if (tracked != null){
            final DataStoreHandle trackedDS = tracked.getDSHandle();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = connection.prepareStatement("select * "
                        + "from resource_usages_view where "
                        + "tracked_data_store_uuid = ? and "
                        + "tracked_data_store_timestamp = ? and "
                        + "tracked_data_store_name = ? and "
                        + "tracked_uuid = ? and is_deleted = ?");
                ps.setBytes(1, StringUtil.getUTF8Bytes(
                        trackedDS.getUUID().toString()));
                ps.setLong(2, trackedDS.getCreated());
                ps.setBytes(3, StringUtil.getUTF8Bytes(trackedDS.getName()));
                ps.setBytes(4, StringUtil.getUTF8Bytes(
                        tracked.getUUID().toString()));
                ps.setBoolean(5, false);
                rs = ps.executeQuery();
                results.addAll(this.createResources(rs));
            } finally {
                SQLUtil.closeQuietly(rs);
                SQLUtil.closeQuietly(ps);
            }
        }
        return results;
    }

    /**
     * Usages take part in no parent or child relations here, so both methods return a new empty
     * list whatever the arguments.
     */
    public List<ResourceUsage> listChildren(Connection connection,
            ResourceHandle parent) throws SQLException {
        return new LinkedList<>();
    }

    public List<ResourceUsage> listParents(Connection connection,
            ResourceHandle child) throws SQLException {
        return new LinkedList<>();
    }

    /**
     * Writes only the first version, sequence 0 and not deleted; if any row already exists,
     * including a removal row, nothing is written.
     */
    public void put(final Connection connection, final ResourceUsage resource)
            throws SQLException {
        final int sequence = getMaxSequenceNumber(connection,
                resource.getHandle().getUUID());
        if (sequence == -1){
            insertResourceUsageEntry(connection, resource, 0, false);
        }
    }

    /**
     * Appends a removal row at max+1 and keeps older rows. For example, if rows 0 and 1 exist, the
     * marker goes to 2, and list and count then skip the resource. It returns true whenever any
     * row existed, even if it was already removed.
     */
    public boolean remove(final Connection connection,
            final ResourceUsage resource) throws SQLException {
        boolean removed = false;
        final int sequence = getMaxSequenceNumber(connection,
                resource.getHandle().getUUID());
        if (sequence != -1){
            insertResourceUsageEntry(connection, resource, sequence + 1, true);
            removed = true;
        }
        return removed;
    }

    /**
     * Appends a new version at max+1 only when the resource has a row and its latest row is not a
     * removal; otherwise it returns without writing.
     */
    public void update(final Connection connection, final ResourceUsage resource)
            throws SQLException {
        final UUID resourceId = resource.getHandle().getUUID();
        if (!this.isDeleted(connection, resourceId)){
            final int sequence = getMaxSequenceNumber(connection, resourceId);
            if (sequence != -1){
                insertResourceUsageEntry(connection, resource, sequence + 1,
                        false);
            }
        }
    }

    /**
     * Class.equals matches only ResourceUsage itself, not subclasses.
     */
    public boolean wouldHandle(final Class<?> klass) {
        return ResourceUsage.class.equals(klass);
    }

    /**
     * setCheckpoint receives the same sequence number and runs on the same connection before the
     * row is inserted.
     */
    private void insertResourceUsageEntry(final Connection connection,
            final ResourceUsage usage, final int sequence, final boolean isDeleted)
            throws SQLException {
        PreparedStatement ps = null;
        try {
            final UUID uuid = usage.getHandle().getUUID();
            this.setCheckpoint(connection, uuid, sequence);
            ps = connection.prepareStatement("insert into resource_usages "
                    + "(fk_resource_uuid, sequence_number,is_deleted, "
                    + "tracked_data_store_uuid, tracked_data_store_timestamp,"
                    + "tracked_data_store_name, tracked_uuid, locations) "
                    + "values (?, ?, ?, ?, ?, ?, ?, ?)");
            // Parameter order follows the column list above, and each encoding matches what
            // createResource, count and list decode.
            ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
            ps.setInt(2, sequence);
            ps.setBoolean(3, isDeleted);
            final ResourceHandle tracked = usage.getTracked();
            final DataStoreHandle trackedDS = tracked.getDSHandle();
            ps.setBytes(4, StringUtil.getUTF8Bytes(
                    trackedDS.getUUID().toString()));
            ps.setLong(5, trackedDS.getCreated());
            ps.setBytes(6, StringUtil.getUTF8Bytes(trackedDS.getName()));
            ps.setBytes(7, StringUtil.getUTF8Bytes(
                    tracked.getUUID().toString()));
            ps.setBytes(8, StringUtil.getUTF8Bytes(resourceHandleListConverter
                    .buildString(usage.getLocations())));
            ps.execute();
        } finally {
            SQLUtil.closeQuietly(ps);
        }
    }
}
