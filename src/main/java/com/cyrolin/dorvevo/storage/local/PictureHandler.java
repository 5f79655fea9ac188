/*
 * Maps Picture resources to rows of a versioned pictures table and back, reading through
 * pictures_view and, for linked pictures, resource_relations_view. Each write appends a row: put
 * writes sequence 0 only when the resource has no rows yet, update and remove append the next
 * sequence number, and remove marks its row deleted instead of erasing earlier ones. Every query
 * binds text values as UTF-8 bytes, leaves out deleted rows, and passes its result set to
 * createResources, which relies on createResource and isResourceSet for the column names. count
 * and list run one query per recognised property key and add the results together.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.SizeHint;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.serialization.json.DataStoreHandleConverter;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleListConverter;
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
 * Manages SQL commands for persisting or retrieving {@link Picture} resources.
 * 
 * @see com.cyrolin.dorvevo.resources.Picture
 *
 */
public class PictureHandler extends AbstractTypeHandler<Picture> {
	
	/**
	 * Used to serialize lists containing resource handles.
	 */
	private final JSONListConverter<ResourceHandle> handleListConverter;
	
	/**
	 * Constructs a new PictureHandler object.
	 * 
	 * @param handle
	 * 				The actual handle to where the resource can be accessed.
	 */
	public PictureHandler(DataStoreHandle handle) {
		// The three names are the base table that insertPictureEntry writes to, the view that
		// every query here reads, and the checkpoint table; the SQL below spells the first two out
		// literally, so renaming one means editing both places.
		super(handle, "pictures", "pictures_view", "picture_checkpoints");
		handleListConverter = new ResourceHandleListConverter(new ResourceHandleConverter(new DataStoreHandleConverter()));
	}

	@Override
	protected void init(Connection connection) throws SQLException {
		// Nothing to do here
	}

	/**
	 * Runs one count query per recognised key and sums them, so a picture matching two keys is
	 * counted twice; keys other than name_property, picture_role_property and tag_property are
	 * skipped, and an empty map gives 0. Each value is cast to String, PictureRole or Tag by its
	 * key, so a value of another type throws ClassCastException.
	 */
	public int count(Connection connection, Map<String, Object> properties)
			throws SQLException {
		
		int count = 0;
		for(String key : properties.keySet()) {
			if(key.equals("name_property")) 
				count += countPicturesWithName(connection, (String)properties.get(key));
			
			else if(key.equals("picture_role_property"))
				count += countPicturesWithRole(connection, (PictureRole)properties.get(key));
			
			else if(key.equals("tag_property"))
				count += countPicturesWithTag(connection, (Tag)properties.get(key));
		}
		
		return count;
	}

	/**
	 * Builds one Picture from the current row, so the caller must already have positioned the
	 * cursor. Text columns hold UTF-8 bytes and role and hint hold enum constant names, so
	 * renaming a PictureRole or SizeHint constant makes valueOf throw for rows already stored.
	 */
	@Override
	public Picture createResource(ResultSet rs) throws SQLException {
		
		if(! isResourceSet(rs))
			throw new IllegalArgumentException("The result set does not contain pictures.");
		
		UUID uuid = UUID.fromString(StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid")));
		String name = StringUtil.getUTF8String(rs.getBytes("name"));
		PictureRole role = PictureRole.valueOf(StringUtil.getUTF8String(rs.getBytes("role")));
		byte[] hintField = rs.getBytes("hint");
		// A null hint column yields a null SizeHint instead of a valueOf lookup.
		SizeHint hint = hintField != null ? 
				SizeHint.valueOf(StringUtil.getUTF8String(rs.getBytes("hint"))) : null;
		int width = rs.getInt("width");
		int height = rs.getInt("height");
		String extension = StringUtil.getUTF8String(rs.getBytes("extension"));
		
		// The handle pairs this handler's data store with the uuid read from the row.
		return new Picture(new ResourceHandle(dsHandle, uuid), name, role, hint, width, height, extension);
	}

	/**
	 * Like count, concatenates one result list per recognised key, so a picture matching several
	 * keys appears once per key; an empty map gives an empty list.
	 */
	public List<Picture> list(Connection connection, Map<String, Object> properties)
			throws SQLException {
		
		List<Picture> pics = new LinkedList<Picture>();
		for(String key : properties.keySet()) {
			if(key.equals("name_property")) 
				pics.addAll(listPicturesWithName(connection, (String)properties.get(key)));
			
			else if(key.equals("picture_role_property"))
				pics.addAll(listPicturesWithRole(connection, (PictureRole)properties.get(key)));

			else if(key.equals("tag_property"))
				pics.addAll(listPicturesWithTag(connection, (Tag)properties.get(key)));
		}
		
		return pics;
	}

	/**
	 * Only the first put for a uuid writes anything, at sequence 0; once any row exists, deleted
	 * or not, the call does nothing, so later changes go through update. A result of -1 from
	 * getMaxSequenceNumber is taken to mean no stored row.
	 */
	public void put(Connection connection, Picture resource) throws SQLException {

		int sequence = getMaxSequenceNumber(connection, resource.getHandle().getUUID());
		if(sequence == -1)
			insertPictureEntry(connection, resource, 0, false);
	}

	/**
	 * Removal keeps history: with rows 0 and 1 stored, a row with sequence 2 and is_deleted true
	 * is appended, carrying the picture's current fields. Returns false without writing when the
	 * uuid has never been stored; an already removed picture gets another deleted row.
	 */
	public boolean remove(Connection connection, Picture resource) throws SQLException {
		boolean removed = false;
		
		int sequence = getMaxSequenceNumber(connection, resource.getHandle().getUUID());
		if(sequence != -1) {
			insertPictureEntry(connection, resource, sequence + 1, true);
			removed = true;
		}
		
		return removed;
	}

	/**
	 * Appends the picture's current state as the next version, e.g. sequence 3 after rows 0 to 2.
	 * Nothing is written when the latest state is deleted or when no row exists yet, so update
	 * never creates a picture.
	 */
	public void update(Connection connection, Picture resource) throws SQLException {
		
		UUID resourceId = resource.getHandle().getUUID();
		if(! isDeleted(connection, resourceId)) {
			
			int sequence = getMaxSequenceNumber(connection, resourceId);
			if(sequence != -1)
				insertPictureEntry(connection, resource, sequence + 1, false);
		}
	}

	/**
	 * Compares classes with equals, so a subclass of Picture does not match.
	 */
	public boolean wouldHandle(Class<?> klass) {
		return Picture.class.equals(klass);
	}

	/**
	 * The tag is the child in the relation, so the pictures returned are the ones the tag is
	 * linked under.
	 */
	private List<Picture> listPicturesWithTag(Connection connection, Tag tag)
			throws SQLException {
		return listParents(connection, tag.getHandle());
	}
	
	private int countPicturesWithTag(Connection connection, Tag tag) 
			throws SQLException {
		return countParents(connection, tag.getHandle());
	}

	/**
	 * Matches the role's constant name, the same form insertPictureEntry stores, and leaves out
	 * deleted rows.
	 */
	private List<Picture> listPicturesWithRole(Connection connection,
			PictureRole role) throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select * from pictures_view where role = ? and is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(role.name()));
			ps.setBoolean(2, Boolean.FALSE);
					
			rs = ps.executeQuery();
			return createResources(rs);
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
	
	/**
	 * count(*) yields one row, so the result is that row's value; the 0 default applies only if no
	 * row comes back.
	 */
	private int countPicturesWithRole(Connection connection, PictureRole role) 
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select count(*) as count from pictures_view where role = ? and is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(role.name()));
			ps.setBoolean(2, Boolean.FALSE);
					
			rs = ps.executeQuery();
			
			int count = 0;
			if(rs.next())
				count = rs.getInt("count");
			
			return count;
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}

	/**
	 * Matching is exact on the stored UTF-8 bytes of the name; deleted rows are excluded.
	 */
	private List<Picture> listPicturesWithName(Connection connection,
			String name) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select * from pictures_view where name = ? and is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(name));
			ps.setBoolean(2, Boolean.FALSE);
					
			rs = ps.executeQuery();
			return createResources(rs);
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
	
	private int countPicturesWithName(Connection connection, String name) 
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select count(*) as count from pictures_view where name = ? and is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(name));
			ps.setBoolean(2, Boolean.FALSE);
					
			rs = ps.executeQuery();
			
			int count = 0;
			if(rs.next())
				count = rs.getInt("count");
			
			return count;
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}

	/**
	 * findColumn throws SQLException for an absent label, so the first missing column of the seven
	 * skips the assignment and the method returns false without logging; a null result set also
	 * yields false.
	 */
	@Override
	protected boolean isResourceSet(ResultSet rs) {
		
		boolean isPictureSet = false;
		if(rs != null) {
			
			try {
				rs.findColumn("fk_resource_uuid");
				rs.findColumn("name");
				rs.findColumn("role");
				rs.findColumn("hint");
				rs.findColumn("width");
				rs.findColumn("height");
				rs.findColumn("extension");
				
				isPictureSet = true;
			} 
			catch(SQLException sql) {}
		}
		
		return isPictureSet;
	}

	/**
	 * Selects pictures linked as children of the given parent, aliasing each column to the bare
	 * name createResource reads. Both the picture and the relation must be undeleted, so a removed
	 * relation hides a picture here even while the picture itself is live.
	 */
	public List<Picture> listChildren(Connection connection,
			ResourceHandle parent) throws SQLException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select p.fk_resource_uuid as fk_resource_uuid, p.name as name, p.role as role, " +
							"p.hint as hint, p.width as width, p.height as height, p.extension as extension " +
					"from pictures_view as p inner join resource_relations_view as rr where " +
							"p.fk_resource_uuid = rr.fk_child_uuid and rr.fk_parent_uuid = ? and " +
							"p.is_deleted = ? and rr.is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(parent.getUUID().toString()));
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			
			rs = ps.executeQuery();
			return createResources(rs);
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}

	/**
	 * Mirrors listChildren: joins on fk_parent_uuid and binds the child's uuid, returning the
	 * pictures the child is linked under.
	 */
	public List<Picture> listParents(Connection connection, ResourceHandle child) throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select p.fk_resource_uuid as fk_resource_uuid, p.name as name, p.role as role, " +
							"p.hint as hint, p.width as width, p.height as height, p.extension as extension " +
					"from pictures_view as p inner join resource_relations_view as rr where " +
							"p.fk_resource_uuid = rr.fk_parent_uuid and rr.fk_child_uuid = ? and " +
							"p.is_deleted = ? and rr.is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(child.getUUID().toString()));
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			
			rs = ps.executeQuery();
			return createResources(rs);
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}

	/**
	 * Uses the same join and filters as listParents, so for the same child its total equals the
	 * size of that list.
	 */
	private int countParents(Connection connection, ResourceHandle child) 
			throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select count(*) as count from pictures_view as p inner join resource_relations_view as rr where " +
							"p.fk_resource_uuid = rr.fk_parent_uuid and rr.fk_child_uuid = ? and " +
							"p.is_deleted = ? and rr.is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(child.getUUID().toString()));
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			rs = ps.executeQuery();
			
			int count = 0;
			if(rs.next())
				count = rs.getInt("count");
			
			return count;
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}
	
	/**
	 * Writes one version row. setCheckpoint runs first on the same connection with the same uuid
	 * and sequence; if either step throws, the exception reaches the caller and the statement is
	 * still closed.
	 */
	private void insertPictureEntry(Connection connection, Picture picture, 
			int sequence, boolean isDeleted) throws SQLException {
		
		PreparedStatement ps = null;
		try {
			UUID uuid = picture.getHandle().getUUID();
			setCheckpoint(connection, uuid, sequence);
			
			ps = connection.prepareStatement(
					"insert into pictures (fk_resource_uuid, sequence_number, name, role, hint, width, height, extension, is_deleted) " +
							"values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			// The uuid is stored as the UTF-8 bytes of its text form, which createResource parses
			// back with UUID.fromString.
			ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
			ps.setInt(2, sequence);
			ps.setBytes(3, StringUtil.getUTF8Bytes(picture.getName()));
			ps.setBytes(4, StringUtil.getUTF8Bytes(picture.getRole().name()));
			
			SizeHint hint = picture.getHint();
			// A null hint is stored as SQL NULL, which createResource turns back into null.
			ps.setBytes(5, hint != null ? StringUtil.getUTF8Bytes(picture.getHint().name()) : null);
			ps.setInt(6, picture.getWidth());
			ps.setInt(7, picture.getHeight());
			ps.setBytes(8, StringUtil.getUTF8Bytes(picture.getExtension()));
			ps.setBoolean(9, isDeleted);
			
			ps.execute();
		}
		finally {
			SQLUtil.closeQuietly(ps);
		}
	}

	@SuppressWarnings("unused")
	private PreparedStatement createBatchInsertStatement(Connection connection) 
			throws SQLException {
		return connection.prepareStatement(
				"insert into pictures (fk_resource_uuid, sequence_number, is_deleted, name, role, hint, width, height, extension) " +
						"values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
	}
	
	@SuppressWarnings("unused")
	private void insertBatchValues(PreparedStatement ps, Picture picture, int sequence, 
			boolean isDeleted) throws SQLException {
		
		ps.setBytes(1, StringUtil.getUTF8Bytes(picture.getHandle().getUUID().toString()));
		ps.setInt(2, sequence);
		ps.setBoolean(3, isDeleted);
		ps.setBytes(4, StringUtil.getUTF8Bytes(picture.getName()));
		ps.setBytes(5, StringUtil.getUTF8Bytes(picture.getRole().name()));
		SizeHint hint = picture.getHint();
		ps.setBytes(6, hint != null ? StringUtil.getUTF8Bytes(picture.getHint().name()) : null);
		ps.setInt(7, picture.getWidth());
		ps.setInt(8, picture.getHeight());
		ps.setBytes(9, StringUtil.getUTF8Bytes(picture.getExtension()));
		
		ps.addBatch();
	}
	
	@SuppressWarnings("unused")
	private void executeBatchInsert(PreparedStatement ps) throws SQLException {
		ps.executeBatch();
	}
}
