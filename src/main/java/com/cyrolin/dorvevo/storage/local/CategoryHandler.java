/*
 * Persists Category resources as append-only rows in the categories table. Each change writes a
 * new row with a higher sequence number, and a deletion is a row flagged is_deleted, while reads
 * go through categories_view. The constructor passes the table, view and checkpoint-table names to
 * AbstractTypeHandler, whose getMaxSequenceNumber, isDeleted, setCheckpoint and createResources
 * helpers these methods build on. put, remove and update first look up the highest sequence for
 * the category's UUID and then funnel into insertCategoryEntry, which sets a checkpoint before
 * inserting. Queries decode UUIDs and names from UTF-8 byte columns and rebuild rows through
 * createResource.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.ResourceHandle;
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

/**
 * Handles {@code Category} resources.
 *
 */
public class CategoryHandler extends AbstractTypeHandler<Category> {

    /**
     * Table, view and checkpoint-table names are fixed here and are what the inherited helpers
     * query.
     */
    protected CategoryHandler(final DataStoreHandle dsHandle) {
        super(dsHandle, "categories", "categories_view", "category_checkpoints");
    }

    /**
     * Runs no statements for this type.
     */
    @Override
    protected void init(final Connection connection) throws SQLException {
    }

    @Override
    protected Category createResource(final ResultSet rs) throws SQLException {
        // Checking the columns first turns a result set of another shape into an
        // IllegalArgumentException instead of a failure on a missing column part-way through.
        if (!this.isResourceSet(rs))
            throw new IllegalArgumentException("The rs argument does not contain"
                    + " Category columns.");
        // The UUID column holds the UTF-8 bytes of the UUID's text form, the same encoding
        // insertCategoryEntry writes, so it is decoded to a string before parsing.
        final UUID uuid = UUID.fromString(
                StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid")));
        final String name = StringUtil.getUTF8String(rs.getBytes("name"));
        // The handle ties the category's UUID to this handler's data store.
        return new Category(new ResourceHandle(this.dsHandle, uuid), name);
    }

    @Override
    protected boolean isResourceSet(final ResultSet rs) {
        // Returns true only when both columns createResource reads can be found; a null result
        // set, or findColumn throwing because a column is absent, leaves the result false.
        boolean isResourceSet = false;
        if (rs != null) {
            try {
                rs.findColumn("fk_resource_uuid");
                rs.findColumn("name");
                isResourceSet = true;
            } catch (SQLException sql) {
                // Intentionally blank.
            }
        }
        return isResourceSet;
    }

    public int count(final Connection connection, final Map<String, Object> properties)
            throws SQLException {
        // Only the name_property key contributes, its value cast to String; any other key is
        // ignored, so an empty map or one without that key yields 0.
        int count = 0;
        for (final String key : properties.keySet()) {
            if (key.equals("name_property"))
                count += this.countCategoriesWithName(connection,
                    (String) properties.get(key));
        }
        return count;
    }

    public List<Category> list(final Connection connection,
            final Map<String, Object> properties) throws SQLException {
        // Collects live categories whose name equals the name_property value; with no such key the
        // returned list is empty.
        final List<Category> categories = new LinkedList<Category>();
        for (final String key : properties.keySet()) {
            if (key.equals("name_property"))
                categories.addAll(this.listCategoriesWithName(connection, (String) properties.get(key)));
        }
        return categories;
    }

    public List<Category> listChildren(final Connection connection,
            final ResourceHandle parent) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Joins categories to resource_relations_view on the child side, so each returned
            // category is a child of the given parent, and both the category and the relation must
            // be non-deleted.
            ps = connection.prepareStatement("select c.fk_resource_uuid as fk_resource_uuid, "
                    + "c.name as name from categories_view as c inner join resource_relations_view "
                    + "as rr on c.fk_resource_uuid = rr.fk_child_uuid and rr.fk_parent_uuid = ? and "
                    + "c.is_deleted = ? and rr.is_deleted = ?");
            // Parameters are bound in placeholder order: the parent UUID as UTF-8 bytes, then
            // false for each is_deleted filter.
            ps.setBytes(1, StringUtil.getUTF8Bytes(parent.getUUID().toString()));
            ps.setBoolean(2, false);
            ps.setBoolean(3, false);
            rs = ps.executeQuery();
            return this.createResources(rs);
        } finally {
            // The result set is closed before its statement, and closing quietly keeps a close
            // failure from replacing the query's own exception.
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    public List<Category> listParents(final Connection connection,
            final ResourceHandle child) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Same query as listChildren with the join reversed: the category is matched as the
            // parent of the given child.
            ps = connection.prepareStatement("select c.fk_resource_uuid as fk_resource_uuid, "
                    + "c.name as name from categories_view as c inner join resource_relations_view "
                    + "as rr on c.fk_resource_uuid = rr.fk_parent_uuid and rr.fk_child_uuid = ? and "
                    + "c.is_deleted = ? and rr.is_deleted = ?");
            ps.setBytes(1, StringUtil.getUTF8Bytes(child.getUUID().toString()));
            ps.setBoolean(2, false);
            ps.setBoolean(3, false);
            rs = ps.executeQuery();
            return this.createResources(rs);
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    public void put(final Connection connection, final Category resource)
            throws SQLException {
        // A max sequence of -1 is what this code treats as no existing entry for the UUID.
        final int sequence = this.getMaxSequenceNumber(connection,
                resource.getHandle().getUUID());
        // Only a brand-new category gets a row, at sequence 0; putting one that already has
        // entries writes nothing, so put never overwrites.
        if (sequence == -1)
            this.insertCategoryEntry(connection, resource, 0, false);
    }

    public boolean remove(final Connection connection, final Category resource)
            throws SQLException {
        boolean removed = false;
        final int sequence = this.getMaxSequenceNumber(connection,
                resource.getHandle().getUUID());
        // Deletion appends a row one past the current maximum instead of removing rows; for
        // example, a category whose latest row is 2 gets row 3 with is_deleted true and the method
        // returns true, while with no rows it returns false and writes nothing.
        if (sequence != -1) {
            this.insertCategoryEntry(connection, resource, sequence+1, true);
            removed = true;
        }
        return removed;
    }

    public void update(Connection connection, Category resource) throws SQLException {
        final UUID resourceId = resource.getHandle().getUUID();
        // Deleted categories and UUIDs with no rows are skipped, so update never creates or
        // revives a category; otherwise the current name is appended at sequence+1.
        if (!this.isDeleted(connection, resourceId)) {
            final int sequence = this.getMaxSequenceNumber(connection, resourceId);
            if (sequence != -1)
                this.insertCategoryEntry(connection, resource, sequence+1, false);
        }
    }

    public boolean wouldHandle(Class<?> klass) {
        return Category.class.equals(klass);
    }

    @SuppressWarnings("resource")
    private void insertCategoryEntry(final Connection connection, final Category category,
            final int sequence, final boolean isDeleted) throws SQLException {
        PreparedStatement ps = null;
        try {
            // The checkpoint for this UUID is set to the new sequence before the row is inserted,
            // on the same connection.
            this.setCheckpoint(connection, category.getHandle().getUUID(), sequence);
            ps = connection.prepareStatement("insert into categories (fk_resource_uuid, "
                    + "sequence_number, is_deleted, name) values (?, ?, ?, ?)");
            ps.setBytes(1, StringUtil.getUTF8Bytes(category.getHandle().getUUID().toString()));
            ps.setInt(2, sequence);
            ps.setBoolean(3, isDeleted);
            // The name is stored as UTF-8 bytes, matching how createResource and the name queries
            // read and compare it.
            ps.setBytes(4, StringUtil.getUTF8Bytes(category.getName()));
            ps.execute();
        } finally {
            SQLUtil.closeQuietly(ps);
        }
    }

    @SuppressWarnings("resource")
    private int countCategoriesWithName(final Connection connection, final String name) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Counts non-deleted rows in the view, not the table; a result with no row leaves the
            // count at 0.
            ps = connection.prepareStatement("select count(*) as count from categories_view where "
                    + "name = ? and is_deleted = ?");
            ps.setBytes(1, StringUtil.getUTF8Bytes(name));
            ps.setBoolean(2, false);
            rs = ps.executeQuery();
            int count = 0;
            if (rs.next())
                count = rs.getInt("count");
            return count;
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

    @SuppressWarnings("resource")
    private List<Category> listCategoriesWithName(final Connection connection, final String name) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Selects all columns so createResources finds fk_resource_uuid and name.
            ps = connection.prepareStatement("select * from categories_view where name = ? and is_deleted = ?");
            ps.setBytes(1, StringUtil.getUTF8Bytes(name));
            ps.setBoolean(2, false);
            rs = ps.executeQuery();
            return this.createResources(rs);
        } finally {
            SQLUtil.closeQuietly(rs);
            SQLUtil.closeQuietly(ps);
        }
    }

}
