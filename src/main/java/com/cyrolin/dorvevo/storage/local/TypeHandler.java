/*
 * Declares the per-type operations that local storage engines call on a handler such as TagHandler
 * or TemplateHandler, each on a Connection supplied by the caller.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Interface used by local storage engines to read and manage objects.
 */
public interface TypeHandler<T extends Resource> {
	
	public boolean wouldHandle(Class<?> klass);
	public void put(Connection connection, T resource) throws SQLException;
	public T get(Connection connection, ResourceHandle handle) throws SQLException;
	public void update(Connection connection, T resource) throws SQLException;
	/**
	 * In the handlers shown, remove returns true only when a deletion row was written, and false
	 * when nothing was stored.
	 */
	public boolean remove(Connection connection, T resource) throws SQLException;
	public boolean wouldRollback(Connection connection) throws SQLException;
	public void commit(Connection connection) throws SQLException;
	public void rollback(Connection connection) throws SQLException;
	public int count(Connection connection) throws SQLException;
	public int count(Connection connection, Map<String, Object> properties) throws SQLException;
	public List<T> list(Connection connection) throws SQLException;
	public List<T> list(Connection connection, Map<String, Object> properties) throws SQLException;
	public List<T> listChildren(Connection connection, ResourceHandle parent) throws SQLException;
	public List<T> listParents(Connection connection, ResourceHandle child) throws SQLException;
	/**
	 * The listing methods of the handlers shown pass their query results here, so each result set
	 * must carry the columns that handler's isResourceSet checks.
	 */
	public List<T> createResources(ResultSet rs) throws SQLException;
}
