/*
 * Stores YearbookProperties in the yearbook_properties table with the append-only sequence scheme:
 * put writes sequence 0 for a new UUID, update appends a row at sequence+1 for a live one, and
 * remove appends a row flagged is_deleted. Writing works, but reading does not, because
 * createResource always throws UnsupportedOperationException. Each row records a page-size enum
 * name, the portrait typeface as a JSON-encoded resource handle, and the portrait text size as a
 * float. Property queries, counts and parent/child listings return 0 or empty lists without
 * querying.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.json.DataStoreHandleConverter;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleConverter;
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
 * Handles {@code YearbookProperties} resources.
 *
 */
public class LegacyYearbookPropertiesHandler extends AbstractTypeHandler<YearbookProperties> {

    /**
     * Encodes the portrait typeface handle as JSON for the default_portrait_typeface column; only
     * the write path uses it.
     */
    private final JSONConverter<ResourceHandle> handleConverter;

    private final Logger logger = Logger.getLogger(LegacyYearbookPropertiesHandler.class.getName());

    protected LegacyYearbookPropertiesHandler(final DataStoreHandle dsHandle) {
        super(dsHandle, "yearbook_properties", "yearbook_properties_view",
                "yearbook_properties_checkpoints");
        this.handleConverter = new ResourceHandleConverter(new DataStoreHandleConverter());
    }

    @Override
    protected void init(final Connection connection) throws SQLException {
    }

    @Override
    protected YearbookProperties createResource(final ResultSet rs) throws SQLException {
        // Reading rows back into objects is not supported, so any result set leads to this
        // exception.
        throw new UnsupportedOperationException("Schema versions below 13 are not yet supported.");
    }

    @Override
    protected boolean isResourceSet(final ResultSet rs) {
        // Requires the UUID column and the three default_* columns; a missing one is logged at
        // SEVERE and yields false.
        boolean isResourceSet = false;
        try {
            rs.findColumn("fk_resource_uuid");
            rs.findColumn("default_page_size");
            rs.findColumn("default_portrait_typeface");
            rs.findColumn("default_portrait_text_size");
            isResourceSet = true;
        } catch (SQLException sql) {
            assert !isResourceSet;
            this.logger.log(Level.SEVERE, "The result set is not a resource set.", sql);
        }
        return isResourceSet;
    }

    public int count(final Connection connection, final Map<String, Object> properties)
            throws SQLException {
        // No property filters or relations are queried for this type, so this and the listing
        // methods return 0 or new empty lists.
        return 0;
    }

    public List<YearbookProperties> list(final Connection connection,
            final Map<String, Object> properties) throws SQLException {
        return new LinkedList<YearbookProperties>();
    }

    public List<YearbookProperties> listChildren(final Connection connection,
            final ResourceHandle parent) throws SQLException {
        return new LinkedList<YearbookProperties>();
    }

    public List<YearbookProperties> listParents(final Connection connection,
            final ResourceHandle child) throws SQLException {
        return new LinkedList<YearbookProperties>();
    }

    public void put(final Connection connection, final YearbookProperties resource)
            throws SQLException {
        final int sequence = this.getMaxSequenceNumber(connection, resource.getHandle().getUUID());
        // A UUID with no rows (-1) gets its first row at sequence 0; a second put of the same UUID
        // writes nothing.
        if (sequence == -1)
            this.insertPropertiesEntry(connection, resource, 0, false);
    }

    public boolean remove(final Connection connection, final YearbookProperties resource)
            throws SQLException {
        boolean removed = false;
        final int sequence = this.getMaxSequenceNumber(connection,
                resource.getHandle().getUUID());
        // Example: latest sequence 1 becomes a row at 2 with is_deleted true and a true result;
        // with no rows the result is false and nothing is written.
        if (sequence != -1) {
            this.insertPropertiesEntry(connection, resource, sequence+1, true);
            removed = true;
        }
        return removed;
    }

    public void update(final Connection connection, final YearbookProperties resource)
            throws SQLException {
        final UUID resourceId = resource.getHandle().getUUID();
        // Skipped when the entry is deleted or has no rows, so update neither creates nor restores
        // properties.
        if (!this.isDeleted(connection, resourceId)) {
            final int sequence = this.getMaxSequenceNumber(connection, resourceId);
            if (sequence != -1)
                this.insertPropertiesEntry(connection, resource, sequence+1, false);
        }
    }

    public boolean wouldHandle(final Class<?> klass) {
        return YearbookProperties.class.equals(klass);
    }

    @SuppressWarnings("resource")
    private void insertPropertiesEntry(final Connection connection,
            final YearbookProperties props, final int sequence, final boolean isDeleted)
                    throws SQLException {
        PreparedStatement ps = null;
        try {
            final UUID uuid = props.getHandle().getUUID();
            // The checkpoint is moved to the new sequence before the insert, on the same
            // connection.
            this.setCheckpoint(connection, uuid, sequence);
            ps = connection.prepareStatement("insert into yearbook_properties (fk_resource_uuid, "
                    + "sequence_number, is_deleted, default_page_size, default_portrait_typeface, "
                    + "default_portrait_text_size) values (?, ?, ?, ?, ?, ?)");
            ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
            ps.setInt(2, sequence);
            ps.setBoolean(3, isDeleted);
            // The default_page_size column receives the name of the value from getBodySize, which
            // must not be null; deleted rows carry these values too, since remove passes the whole
            // resource through here.
            ps.setBytes(4, StringUtil.getUTF8Bytes(props.getBodySize().name()));
            // The typeface handle is stored as JSON text in UTF-8 bytes.
            ps.setBytes(5, StringUtil.getUTF8Bytes(this.handleConverter.buildString(props.getPortraitTypeface())));
            // Text size is bound as a float, the only value here not stored as bytes apart from
            // the sequence and the flag.
            ps.setFloat(6, props.getPortraitTextSize());
            ps.execute();
        } finally {
            SQLUtil.closeQuietly(ps);
        }
    }

}
