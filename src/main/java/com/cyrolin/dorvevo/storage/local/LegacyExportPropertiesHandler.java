/*
 * Registers ExportProperties against the export_properties table, view and checkpoint table, but
 * building a resource, putting one and writing any entry all throw UnsupportedOperationException
 * with a schema-version message. isResourceSet checks for the three expected columns and logs at
 * SEVERE when one is missing. Property queries, counts and parent/child listings return 0 or new
 * empty lists without touching the database. remove and update look up the latest sequence through
 * the inherited helpers and, when an entry exists, reach insertPropertiesEntry, which throws.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles {@code ExportProperties} resources.
 *
 */
public class LegacyExportPropertiesHandler extends AbstractTypeHandler<ExportProperties> {

    /**
     * Used only to record result sets that fail the column check.
     */
    private final Logger logger = Logger.getLogger(LegacyExportPropertiesHandler.class.getName());

    public LegacyExportPropertiesHandler(final DataStoreHandle dsHandle) {
        // Table, view and checkpoint names used by inherited helpers such as getMaxSequenceNumber
        // and isDeleted.
        super(dsHandle, "export_properties", "export_properties_view",
                "export_properties_checkpoints");
    }

    @Override
    protected void init(final Connection connection) throws SQLException {
    }

    @Override
    protected ExportProperties createResource(final ResultSet rs) throws SQLException {
        // Rows of this type are never turned into objects; every call throws regardless of the
        // result set.
        throw new UnsupportedOperationException("Schema versions older than 13 are not"
                + " currently supported.");
    }

    @Override
    protected boolean isResourceSet(final ResultSet rs) {
        // True only when fk_resource_uuid, export_code and proof_checksum all exist; the first
        // absent column makes findColumn throw, which is logged at SEVERE and returns false.
        boolean isResourceSet = false;
        try {
            rs.findColumn("fk_resource_uuid");
            rs.findColumn("export_code");
            rs.findColumn("proof_checksum");
            isResourceSet = true;
        } catch (SQLException sql) {
            assert !isResourceSet;
            this.logger.log(Level.SEVERE, "The result set is not a resource set.", sql);
        }
        return isResourceSet;
    }

    public int count(final Connection connection, final Map<String, Object> properties)
            throws SQLException {
        // No properties or relations are queried for this type, so this and the listing methods
        // return 0 or new empty lists.
        return 0;
    }

    public List<ExportProperties> list(final Connection connection,
            final Map<String, Object> properties) throws SQLException {
        return new LinkedList<ExportProperties>();
    }

    public List<ExportProperties> listChildren(final Connection connection,
            final ResourceHandle parent) throws SQLException {
        return new LinkedList<ExportProperties>();
    }

    public List<ExportProperties> listParents(final Connection connection,
            final ResourceHandle child) throws SQLException {
        return new LinkedList<ExportProperties>();
    }

    public void put(final Connection connection, final ExportProperties resource)
            throws SQLException {
        // Storing is rejected before any sequence lookup, so put never reads the database.
        throw new UnsupportedOperationException("Schema versions older than 13 are not"
                + " currently supported.");
    }

    public boolean remove(final Connection connection, final ExportProperties resource)
            throws SQLException {
        boolean removed = false;
        // With no entry (-1) remove returns false without writing; with one it calls
        // insertPropertiesEntry, which throws before the true result is reached.
        final int sequence = this.getMaxSequenceNumber(connection, resource.getHandle().getUUID());
        if (sequence != -1) {
            this.insertPropertiesEntry(connection, resource, sequence+1, true);
            removed = true;
        }
        return removed;
    }

    public void update(final Connection connection, final ExportProperties resource)
            throws SQLException {
        final UUID resourceId = resource.getHandle().getUUID();
        // Update only proceeds for existing, non-deleted entries, and in that case it also ends in
        // insertPropertiesEntry's exception.
        if (!this.isDeleted(connection, resourceId)) {
            final int sequence = this.getMaxSequenceNumber(connection, resourceId);
            if (sequence != -1)
                this.insertPropertiesEntry(connection, resource, sequence+1, false);
        }
    }

    public boolean wouldHandle(final Class<?> klass) {
        return ExportProperties.class.equals(klass);
    }

    private void insertPropertiesEntry(final Connection connection, final ExportProperties props,
            final int sequence, final boolean isDeleted) throws SQLException {
        // Throws on every call; no checkpoint is set and no row is written.
        throw new UnsupportedOperationException("Schema versions older than 13 are not"
                + " currently supported.");
    }

}
