/*
 * Binds the Typeface resource type to the typefaces table, the typefaces_view view and the
 * typeface_checkpoints table through AbstractTypeHandler. The listing methods return new empty
 * LinkedLists, count returns 0, remove returns false, createResource returns null, and put and
 * update write nothing, so wouldHandle is the one method that inspects its input.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TypefaceHandler extends AbstractTypeHandler<Typeface> {

	/**
	 * The constructor is protected, so only classes in this package or subclasses can create the
	 * handler.
	 */
	protected TypefaceHandler(DataStoreHandle dsHandle) {
		super(dsHandle, "typefaces", "typefaces_view", "typeface_checkpoints");
	}

	@Override
	protected void init(Connection connection) throws SQLException {
		
	}

	@Override
	protected Typeface createResource(ResultSet rs) throws SQLException {
		return null;
	}

	@Override
	protected boolean isResourceSet(ResultSet rs) {
		return false;
	}

	@Override
	public int count(Connection connection, Map<String, Object> properties) throws SQLException {
		return 0;
	}

	@Override
	public List<Typeface> list(Connection connection,
			Map<String, Object> properties) throws SQLException {
		return new LinkedList<Typeface>();
	}

	@Override
	public List<Typeface> listChildren(Connection connection, ResourceHandle parent) throws SQLException {
		return new LinkedList<Typeface>();
	}

	@Override
	public List<Typeface> listParents(Connection connection,
			ResourceHandle child) throws SQLException {
		return new LinkedList<Typeface>();
	}

	@Override
	public void put(Connection connection, Typeface resource)
			throws SQLException {
		
	}

	@Override
	public boolean remove(Connection connection, Typeface resource)
			throws SQLException {
		return false;
	}

	@Override
	public void update(Connection connection, Typeface resource)
			throws SQLException {
		
	}

	@Override
	public boolean wouldHandle(Class<?> klass) {
		// Exact class match, so subclasses of Typeface are not accepted.
		return Typeface.class.equals(klass);
	}

}
