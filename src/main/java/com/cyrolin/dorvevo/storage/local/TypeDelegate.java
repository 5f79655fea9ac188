/*
 * Declares, per resource type, the operations a local store hands off: type matching, storing,
 * fetching, updating and removing, transaction control, counting and listing by a property, and
 * walking parent and child relations. Each method takes the caller's Connection, so commit,
 * rollback and wouldRollback act on that connection's transaction.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Delegate interface to ease implementation specifics of subclass local data
 * store handlers.
 */
public interface TypeDelegate<T extends Resource> {

	public boolean isHandled(Class<?> klass);
	/**
	 * Takes an Iterable so several resources of the type can be passed in one call.
	 */
	public void put(Connection connection, Iterable<T> resource) throws SQLException;
	public T get(Connection connection, ResourceHandle resourceHandle)
			throws SQLException;
	public void update(Connection connection, T resource) throws SQLException;
	public void remove(Connection connection, T resource) throws SQLException;
	public boolean wouldRollback(Connection connection) throws SQLException;
	public void commit(Connection connection) throws SQLException;
	public void rollback(Connection connection) throws SQLException;
	public int count(Connection connection, String propertyName, String property)
	throws SQLException;
	public List<T> list(Connection connection, String propertyName, 
			Object startValue) throws SQLException;
	public List<T> listChildren(Connection connection, 
			ResourceHandle parentHandle) throws SQLException;
	public List<T> listParents(Connection connection, 
			ResourceHandle childHandle) throws SQLException;
	
}
