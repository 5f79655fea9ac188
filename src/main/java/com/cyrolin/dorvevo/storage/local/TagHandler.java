/*
 * Stores Tag resources as append-only versions through the AbstractTypeHandler base, which is
 * given the tags table, the tags_view read view and the tag_checkpoints table. Writes never change
 * existing rows. put writes sequence 0 for a UUID with no rows, and update and remove each insert
 * a row one past the highest stored sequence, with remove setting is_deleted. Reads query
 * tags_view with is_deleted bound to false and hand the result sets to the inherited
 * createResources, supported here by createResource and isResourceSet. Every method works on a
 * Connection supplied by the caller and closes only the statements and result sets it opens.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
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

public class TagHandler extends AbstractTypeHandler<Tag> {
	
	public TagHandler(DataStoreHandle dsHandle) {
		// Inserts here write to tags and reads query tags_view, so both must expose the
		// fk_resource_uuid, name and is_deleted columns.
		super(dsHandle, "tags", "tags_view", "tag_checkpoints");
	}

	@Override
	protected void init(Connection connection) throws SQLException {
		
	}

	/**
	 * Only the key name_property is recognised, so an empty map or other keys give 0. Because map
	 * keys are unique, the loop adds at most one count. Its value must be a String, or the cast
	 * throws ClassCastException.
	 */
	@Override
	public int count(Connection connection, Map<String, Object> properties)
			throws SQLException {
		
		int count = 0;
		
		for (String key : properties.keySet()) {
			if (key.equals("name_property")) {
				count += countTagsWithName(connection,
					(String) properties.get(key));
			}
		}
		
		return count;
	}

	/**
	 * Works like count: only name_property is read, and its matching non-deleted tags are
	 * collected into a new LinkedList, which stays empty for any other key.
	 */
	@Override
	public List<Tag> list(Connection connection,
			Map<String, Object> properties) throws SQLException {
		
		List<Tag> list = new LinkedList<Tag>();
		
		for (String key : properties.keySet()) {
			if (key.equals("name_property")) {
				list.addAll(listTagsWithName(connection,
					(String) properties.get(key)));
			}
		}
		
		return list;
	}

	@Override
	public void put(Connection connection, Tag resource) throws SQLException {
		// The code treats -1 from getMaxSequenceNumber as no stored row. put writes only in that
		// case, so calling put on an existing tag changes nothing.
		int sequence = getMaxSequenceNumber(connection, resource.getHandle().getUUID());
		if (sequence == -1) { // DNE
			insertTagEntry(connection, resource, 0, false);
		}
	}

	@Override
	public boolean remove(Connection connection, Tag resource)
			throws SQLException {
		boolean removed = false;
		// Deletion is a new row, not an SQL delete. With rows at sequences 0 and 1 the maximum is
		// 1, so a row at 2 with is_deleted true is written, and the read queries filter on
		// is_deleted = false. Returns false, writing nothing, when the tag has no rows.
		int sequence = getMaxSequenceNumber(connection, resource.getHandle().getUUID());
		
		if (sequence != -1) { // exists
			insertTagEntry(connection, resource, sequence + 1, true);
			removed = true;
		}
		
		return removed;
	}
	
	private void insertTagEntry(Connection connection, Tag resource,
			int sequence, boolean isDeleted) throws SQLException {
		PreparedStatement ps = null;
		
		try {
			// The checkpoint for this UUID and sequence is recorded before the row is inserted.
			setCheckpoint(connection, resource.getHandle().getUUID(), sequence);
			
			ps = connection.prepareStatement("insert into tags (fk_resource_uuid, sequence_number, is_deleted, name) values (?, ?, ?, ?)");
			
			// The UUID is stored as the UTF-8 bytes of its string form, and the name as UTF-8
			// bytes. The lookups in this class bind the same encodings, so matching compares these
			// bytes.
			ps.setBytes(1, StringUtil.getUTF8Bytes(resource.getHandle().getUUID().toString()));
			ps.setInt(2, sequence);
			ps.setBoolean(3, isDeleted);
			ps.setBytes(4, StringUtil.getUTF8Bytes(resource.getName()));
			
			ps.execute();
		} finally {
			SQLUtil.closeQuietly(ps);
		}
	}

	@Override
	public void update(Connection connection, Tag resource) throws SQLException {
		
		UUID resourceId = resource.getHandle().getUUID();
		
		// A new version is written only for a tag that has rows and that isDeleted does not report
		// as deleted. For example, latest sequence 3 gives a non-deleted row at 4 carrying the
		// current name.
		if (!isDeleted(connection, resourceId)) {
			int sequence = getMaxSequenceNumber(connection, resourceId);
			if (sequence != -1) { // exists		
				insertTagEntry(connection, resource, sequence + 1, false);
			}
		}
	}

	@Override
	public boolean wouldHandle(Class<?> klass) {
		// Exact class match, so subclasses of Tag are not accepted.
		return Tag.class.equals(klass);
	}

	@Override
	protected Tag createResource(ResultSet rs) throws SQLException {
		// Missing columns raise IllegalArgumentException rather than SQLException.
		if (!isResourceSet(rs)) {
			throw new IllegalArgumentException("The result set argument does not contain tags.");
		}
		
		// The column holds the UUID's text as bytes, so it is decoded before UUID.fromString,
		// which throws on malformed text.
		UUID uuid = UUID.fromString(StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid")));
		
		String name = StringUtil.getUTF8String(rs.getBytes("name"));
		
		return new Tag(
			new ResourceHandle(dsHandle, uuid), 
			name);
	}

	@Override
	protected boolean isResourceSet(ResultSet rs) {
		boolean isResourceSet = false;
		
		if (rs != null) {
			try {
				// findColumn throws SQLException for an absent column, and the empty catch turns
				// that into false, as a null result set also gives.
				rs.findColumn("fk_resource_uuid");
				rs.findColumn("name");
				
				isResourceSet = true;
			} catch (SQLException sql) { }
		}
		
		return isResourceSet;
	}
	
	private int countTagsWithName(Connection connection, String name) throws SQLException {
	
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// count(*) is aliased to count so the value can be read by name, and is_deleted is
			// bound to false so removed tags are not counted.
			ps = connection.prepareStatement("select count(*) as count from tags_view where name = ? and is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(name));
			ps.setBoolean(2, Boolean.FALSE);
			
			rs = ps.executeQuery();
			
			int count = 0;
			
			// No result row leaves the count at 0.
			if (rs.next()) {
				count = rs.getInt("count");
			}
			
			return count;
		} finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
	
	private List<Tag> listTagsWithName(Connection connection, String name) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// Selects exactly the two columns isResourceSet requires, so createResources can build
			// each Tag.
			ps = connection.prepareStatement("select fk_resource_uuid, name from tags_view where name = ? and is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(name));
			ps.setBoolean(2, Boolean.FALSE);
			
			rs = ps.executeQuery();
			
			return createResources(rs);
		} finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
	
	@Override
	public List<Tag> listChildren(Connection connection, ResourceHandle parent) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// The tag is the child side of a relation whose parent is the given handle, and both
			// the tag row and the relation row must be non-deleted. The aliases keep the column
			// names that createResource reads.
			ps = connection.prepareStatement("select t.fk_resource_uuid as fk_resource_uuid, t.name as name from tags_view as t inner join resource_relations_view as rr where t.fk_resource_uuid = rr.fk_child_uuid and rr.fk_parent_uuid = ? and t.is_deleted = ? and rr.is_deleted = ?");
	
			ps.setBytes(1, StringUtil.getUTF8Bytes(parent.getUUID().toString()));
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			
			rs = ps.executeQuery();
			
			return createResources(rs);
		} finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
	
	@Override
	public List<Tag> listParents(Connection connection, ResourceHandle child)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// The same join with the roles swapped: the tags that are parents of the given child.
			ps = connection.prepareStatement("select t.fk_resource_uuid as fk_resource_uuid, t.name as name from tags_view as t inner join resource_relations_view as rr where t.fk_resource_uuid = rr.fk_parent_uuid and rr.fk_child_uuid = ? and t.is_deleted = ? and rr.is_deleted = ?");
	
			ps.setBytes(1, StringUtil.getUTF8Bytes(child.getUUID().toString()));
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			
			rs = ps.executeQuery();
			
			return createResources(rs);
		} finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
}
