package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.util.SQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Shared transaction flow for a resource type: each change writes a resource row and a matching
 * checkpoint row in one transaction, so neither is kept without the other. Subclasses supply the
 * SQL and the parameter binding.
 */
public abstract class AbstractTypeDelegate<T extends Resource> implements
        TypeDelegate<T> {

    @Override
    public boolean isHandled(final Class<?> klass) {
        // Exact class match, so a subclass of the handled type is not handled by this delegate.
        return (getHandledType().equals(klass));
    }

    @Override
    public void put(final Connection connection, final Iterable<T> resources) throws SQLException {
        PreparedStatement resourceStatement = null;
        PreparedStatement checkpointStatement = null;

        try {
            // Turn off auto-commit. We need a transaction.
            connection.setAutoCommit(false);

            // Create the reusable statements for this operation
            resourceStatement = createResourceInsertStatement(connection);
            checkpointStatement = createCheckpointInsertStatement(connection);

            // Every resource goes into both batches before either runs. An empty iterable runs two
            // empty batches and commits nothing.
            for (T resource : resources) {
                // We don't need to actually get a sequence number for items
                // that are
                // being created by this api.
                updateResourceInsertStatement(resourceStatement, resource, -1, false);
                resourceStatement.addBatch();

                updateCheckpointInsertStatement(checkpointStatement, resource, -1);
                checkpointStatement.addBatch();

            }

            // Execute all the updates and commit the transaction
            resourceStatement.executeBatch();
            // Resource rows are written before checkpoint rows. A failure in either batch reaches
            // the catch and rolls both back.
            checkpointStatement.executeBatch();
            connection.commit();
        } catch (SQLException sql) {
            // Rollback undoes any rows a batch already wrote, then the same exception is rethrown
            // to the caller.
            connection.rollback();
            throw sql;
        } finally {
            // Runs on success and on failure, so auto-commit is restored whichever way the
            // transaction ended.
            SQLUtil.closeQuietly(checkpointStatement);
            SQLUtil.closeQuietly(resourceStatement);

            // Reset the autocommit to true
            connection.setAutoCommit(true);
        }
    }

    @Override
    public T get(final Connection connection, final ResourceHandle handle) throws SQLException {
        PreparedStatement select = null;
        ResultSet results = null;

        try {
            select = createResourceSelectStatement(connection, handle);
            results = select.executeQuery();

            T resource = null;

            // Only the first row is read. No row gives null.
            if(results.next()) {
                resource = createResource(results);
            }

            return resource;
        } finally {
            // The result set is closed before the statement that produced it.
            SQLUtil.closeQuietly(results);
            SQLUtil.closeQuietly(select);
        }
    }

    /**
     * An update adds a new resource row instead of changing the old one, then moves the checkpoint
     * in the same transaction.
     */
    @Override
    public void update(final Connection connection, final T resource) throws SQLException {
        PreparedStatement resourceUpdate = null;
        PreparedStatement checkpointUpdate = null;

        // We need to set this variable as soon as we get the
        // value or else we could run into issues.
        int sequence = 0;

        try {
            // Turn off auto-commit. We need a transaction.
            connection.setAutoCommit(false);

            // Get the sequence number as soon as possible to ensure the version
            // saved is correct.
            sequence = nextSequenceNumber(connection, resource);

            // Insert the new resource in with the sequence number
            resourceUpdate = createResourceInsertStatement(connection);
            // The same sequence number goes into the new resource row and the checkpoint, so both
            // refer to the same version.
            updateResourceInsertStatement(resourceUpdate, resource, sequence, false);
            resourceUpdate.execute();

            // Set the checkpoint in the checkpoint table
            checkpointUpdate = createCheckpointUpdateStatement(connection, resource);
            updateCheckpointUpdateStatement(checkpointUpdate, resource, sequence);
            checkpointUpdate.execute();

            // Finally, commit the transaction
            connection.commit();
        } catch (SQLException sql) {
            connection.rollback();
            throw sql;
        } finally {
            SQLUtil.closeQuietly(resourceUpdate);
            SQLUtil.closeQuietly(checkpointUpdate);

            // Reset the autocommit to true
            connection.setAutoCommit(true);
        }

    }

    /**
     * Removal also inserts a row, with the deleted flag set, instead of deleting rows. Earlier
     * versions stay in the resource table.
     */
    @Override
    public void remove(final Connection connection, final T resource) throws SQLException {
        PreparedStatement resourceUpdate = null;
        PreparedStatement checkpointUpdate = null;

        // We need to set this variable as soon as we get the
        // value or else we could run into issues.
        int sequence = 0;

        try {
            // Turn off auto-commit. We need a transaction.
            connection.setAutoCommit(false);

            // Get the sequence number as soon as possible to ensure the version
            // saved is correct.
            sequence = nextSequenceNumber(connection, resource);

            // Create the resource. With the delete flag set to true.
            resourceUpdate = createResourceInsertStatement(connection);
            updateResourceInsertStatement(resourceUpdate, resource, sequence, true);
            resourceUpdate.execute();

            // Set the checkpoint in the checkpoint table
            checkpointUpdate = createCheckpointUpdateStatement(connection, resource);
            updateCheckpointUpdateStatement(checkpointUpdate, resource, sequence);
            checkpointUpdate.execute();

            // Finally, commit the transaction
            connection.commit();
        } catch (SQLException sql) {
            connection.rollback();
            throw sql;
        } finally {
            SQLUtil.closeQuietly(resourceUpdate);
            SQLUtil.closeQuietly(checkpointUpdate);

            // Reset the autocommit to true
            connection.setAutoCommit(true);
        }
    }

    @Override
    public boolean wouldRollback(final Connection connection) throws SQLException {
        // TODO: write this query
        return false;
    }

    /**
     * Clears every checkpoint row for this type and leaves resource rows untouched. The table name
     * is formatted into the SQL because identifiers cannot be bound as parameters.
     */
    @Override
    public void commit(final Connection connection) throws SQLException {
        PreparedStatement delete = null;

        try {
            delete = connection.prepareStatement(String.format("delete from %s",
                    getCheckpointTableName()));
            delete.execute();
        } finally {
            SQLUtil.closeQuietly(delete);
        }
    }

    @Override
    public void rollback(final Connection connection) throws SQLException {
        // TODO: write this one too!
    }

    @Override
    public int count(final Connection connection, final String propertyName,
            final String propertyKey) throws SQLException {

        return 0;
    }

    @Override
    public List<T> list(final Connection connection, final String propertyName,
            final Object propertyValue) throws SQLException {

        return null;
    }

    @Override
    public List<T> listChildren(final Connection connection, final ResourceHandle parent)
            throws SQLException {

        return null;
    }

    @Override
    public List<T> listParents(final Connection connection, final ResourceHandle child)
            throws SQLException {
        return null;
    }

    /**
     * Returns the sequence number to use for the update of the resource.
     * Currently always <code>-1</code>.
     */
    private int nextSequenceNumber(final Connection connection, final Resource resource) {

        return -1;
    }

    // // These methods have to do longer with how this object manages
    // its data, but rather more about what data to insert or extract
    // from which table, and into which object.

    /**
     * Returns the <code>Class</class> object that will be handled by this type
     * delegate.
     *
     * @return The type specific to the template.
     */
    protected abstract Class<T> getHandledType();

    protected abstract String getTableName();

    protected abstract String getCheckpointTableName();

    /**
     * Must return a statement whose parameters updateResourceInsertStatement fills. put reuses
     * this one statement for every batched row.
     */
    protected abstract PreparedStatement createResourceInsertStatement(Connection connection);

    protected abstract void updateResourceInsertStatement(PreparedStatement ps, T resource,
            int sequenceNumber, boolean isDeleted);

    protected abstract PreparedStatement createCheckpointInsertStatement(Connection connection);

    protected abstract void updateCheckpointInsertStatement(PreparedStatement ps, T resource,
            int sequenceNumber);

    /**
     * Creates our conditional update statement.
     *
     * @param connection
     * @return
     */
    protected abstract PreparedStatement createCheckpointUpdateStatement(Connection connection,
            T resource);

    /**
     * Fills in the update statement.
     *
     * @param updateStatement
     */
    protected abstract void updateCheckpointUpdateStatement(PreparedStatement updateStatement,
            T resource, int sequenceNumber);

    protected abstract PreparedStatement createResourceSelectStatement(Connection connection,
            ResourceHandle handle);

    protected abstract T createResource(ResultSet rs) throws SQLException;
}
