/*
 * Maps PortraitGroup resources to versioned rows of the portrait_groups table, reading them back
 * through portrait_groups_view and joining resource_relations_view to find linked groups. put,
 * update and remove each append a row whose sequence number follows getMaxSequenceNumber, and
 * remove flags its row deleted instead of erasing history. Besides names and counts, each row
 * stores the used and unused handle lists and the representative handle as JSON text, encoded by
 * the two converters on write and decoded by the same converters in createResource. isResourceSet
 * guards createResource by checking that every required column is present.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.DataStoreHandleConverter;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortraitGroupHandler extends AbstractTypeHandler<PortraitGroup> {

	/**
	 * Encodes and decodes the single representative handle; the list converter built in the
	 * constructor wraps this same instance, so both share one DataStoreHandleConverter.
	 */
	private final JSONConverter<ResourceHandle> handleConverter;
	private final JSONListConverter<ResourceHandle> handleListConverter;

	/**
	 * Receives the warning written when isResourceSet finds a column missing.
	 */
	private final Logger logger = Logger.getLogger(PortraitGroupHandler.class.getName());
	
	/**
	 * Protected, so only this package or subclasses can create it; the names passed are the table,
	 * view and checkpoint table that the SQL below also names.
	 */
	protected PortraitGroupHandler(DataStoreHandle dsHandle) {
		super(dsHandle, "portrait_groups", "portrait_groups_view", "portrait_group_checkpoints");
		
		handleConverter = new ResourceHandleConverter(new DataStoreHandleConverter());
		handleListConverter = new ResourceHandleListConverter(handleConverter);
	}

	@Override
	protected void init(Connection connection) throws SQLException {
		// Nothing to do here
	}

	/**
	 * Decodes the current row into a PortraitGroup, so the cursor must already be positioned. A
	 * null name becomes the empty string, while category is passed on exactly as read.
	 */
	@Override
	protected PortraitGroup createResource(ResultSet rs) throws SQLException {
		
		if(! isResourceSet(rs))
			throw new IllegalArgumentException(
					"The rs argument does not contain portrait group columns.");
		
		UUID uuid = UUID.fromString(StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid")));
		String name = StringUtil.getUTF8String(rs.getBytes("name"));
		if(name == null)
			name = "";
		
		String category = StringUtil.getUTF8String(rs.getBytes("category"));
		// used and unused are JSON arrays of handles and representative is a single handle, in the
		// form insertPortraitGroupEntry writes with the same converters.
		List<ResourceHandle> used = handleListConverter.buildObject(
				StringUtil.getUTF8String(rs.getBytes("used")));
		List<ResourceHandle> unused = handleListConverter.buildObject(
				StringUtil.getUTF8String(rs.getBytes("unused")));
		ResourceHandle representative = handleConverter.buildObject(
				StringUtil.getUTF8String(rs.getBytes("representative")));
		// valueOf throws IllegalArgumentException for a stored name with no matching StaffPosition
		// constant, so renaming a constant breaks reading rows already stored.
		StaffPosition teacherPosition = StaffPosition.valueOf(
				StringUtil.getUTF8String(rs.getBytes("teacher_position")));
		StaffPosition assistantPosition = StaffPosition.valueOf(
				StringUtil.getUTF8String(rs.getBytes("assistant_position")));
		// getInt returns 0 for SQL NULL, so an absent count reads as zero.
		int usedStudents = rs.getInt("used_students");
		int unusedStudents = rs.getInt("unused_students");
		int usedTeachers = rs.getInt("used_teachers");
		int unusedTeachers = rs.getInt("unused_teachers");
		int usedAssistants = rs.getInt("used_assistants");
		int unusedAssistants = rs.getInt("unused_assistants");

		return new PortraitGroup(new ResourceHandle(dsHandle, uuid), name, category, 
				used, unused, representative, teacherPosition, assistantPosition, 
				usedStudents, unusedStudents, usedTeachers, unusedTeachers, 
				usedAssistants, unusedAssistants);
	}

	/**
	 * Checks all fourteen columns createResource reads; the first missing one makes findColumn
	 * throw SQLException, which is logged as a warning and leaves the result false, as does a null
	 * result set.
	 */
	@Override
	protected boolean isResourceSet(ResultSet rs) {
		
		boolean isResourceSet = false;
		if(rs != null) {
			
			try {
				rs.findColumn("fk_resource_uuid");
				rs.findColumn("name");
				rs.findColumn("category");
				rs.findColumn("unused");
				rs.findColumn("used");
				rs.findColumn("representative");
				rs.findColumn("teacher_position");
				rs.findColumn("assistant_position");
				rs.findColumn("used_students");
				rs.findColumn("unused_students");
				rs.findColumn("used_teachers");
				rs.findColumn("unused_teachers");
				rs.findColumn("used_assistants");
				rs.findColumn("unused_assistants");
				
				isResourceSet = true;
			} 
			catch(SQLException sql) {
				logger.log(Level.WARNING, "A required column could not be located.", sql);
			}
		}
		
		return isResourceSet;
	}

	public int count(Connection connection, Map<String, Object> properties)
			throws SQLException {
		return 0;
	}

	public List<PortraitGroup> list(Connection connection,
			Map<String, Object> properties) throws SQLException {
		return new LinkedList<PortraitGroup>();
	}

	/**
	 * Here the join condition and both deleted filters sit in the on clause; aliases give each
	 * column the bare name createResource expects. Only groups and relations not marked deleted
	 * are returned.
	 */
	public List<PortraitGroup> listChildren(Connection connection,
			ResourceHandle parent) throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select pg.fk_resource_uuid as fk_resource_uuid, pg.name as name, pg.category as category, " +
							"pg.unused as unused, pg.used as used, pg.representative as representative, " +
							"pg.teacher_position as teacher_position, pg.assistant_position as assistant_position, " +
							"pg.used_students as used_students, pg.unused_students as unused_students, " +
							"pg.used_teachers as used_teachers, pg.unused_teachers as unused_teachers, " +
							"pg.used_assistants as used_assistants, pg.unused_assistants as unused_assistants " +
					"from portrait_groups_view as pg inner join resource_relations_view as rr " +
							"on pg.fk_resource_uuid = rr.fk_child_uuid and rr.fk_parent_uuid = ? and " +
							"pg.is_deleted = ? and rr.is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(parent.getUUID().toString()));
			ps.setBoolean(2, Boolean.FALSE);
			ps.setBoolean(3, Boolean.FALSE);
			
			rs = ps.executeQuery();
			return createResources(rs);
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}

	/**
	 * Same projection as listChildren, but joined on fk_parent_uuid with the child's uuid bound,
	 * so it yields the groups the child is linked under.
	 */
	public List<PortraitGroup> listParents(Connection connection,
			ResourceHandle child) throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(
					"select pg.fk_resource_uuid as fk_resource_uuid, pg.name as name, pg.category as category, " +
							"pg.unused as unused, pg.used as used, pg.representative as representative, " +
							"pg.teacher_position as teacher_position, pg.assistant_position as assistant_position, " +
							"pg.used_students as used_students, pg.unused_students as unused_students, " +
							"pg.used_teachers as used_teachers, pg.unused_teachers as unused_teachers, " +
							"pg.used_assistants as used_assistants, pg.unused_assistants as unused_assistants " +
					"from portrait_groups_view as pg inner join resource_relations_view as rr " +
							"on pg.fk_resource_uuid = rr.fk_parent_uuid and rr.fk_child_uuid = ? and " +
							"pg.is_deleted = ? and rr.is_deleted = ?");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(child.getUUID().toString()));
			ps.setBoolean(2, Boolean.FALSE);
			ps.setBoolean(3, Boolean.FALSE);
			
			rs = ps.executeQuery();
			return createResources(rs);
		}
		finally {
			SQLUtil.closeQuietly(rs);
			SQLUtil.closeQuietly(ps);
		}
	}

	/**
	 * Writes sequence 0 only for a uuid with no rows, -1 being taken as none stored; otherwise
	 * does nothing and leaves changes to update.
	 */
	public void put(Connection connection, PortraitGroup resource)
			throws SQLException {
		
		int sequence = getMaxSequenceNumber(connection, resource.getHandle().getUUID());
		if(sequence == -1)
			insertPortraitGroupEntry(connection, resource, 0, false);
	}

	/**
	 * Appends a deleted row after the latest one, e.g. sequence 5 after 4, copying the group's
	 * current fields; returns false only when the uuid was never stored.
	 */
	public boolean remove(Connection connection, PortraitGroup resource)
			throws SQLException {
		
		boolean removed = false;
		
		int sequence = getMaxSequenceNumber(connection, resource.getHandle().getUUID());
		if(sequence != -1) {
			insertPortraitGroupEntry(connection, resource, sequence + 1, true);
			removed = true;
		}
		
		return removed;
	}

	/**
	 * Skipped for a group whose latest row is deleted or that was never stored; otherwise the new
	 * row takes the next sequence number.
	 */
	public void update(Connection connection, PortraitGroup resource)
			throws SQLException {

		UUID resourceId = resource.getHandle().getUUID();
		if(! isDeleted(connection, resourceId)) {
			
			int sequence = getMaxSequenceNumber(connection, resourceId);
			if(sequence != -1)
				insertPortraitGroupEntry(connection, resource, sequence + 1, false);
		}
	}

	public boolean wouldHandle(Class<?> klass) {
		return PortraitGroup.class.equals(klass);
	}

	/**
	 * Records the checkpoint before inserting the row, both on the caller's connection; the
	 * statement is closed even when either step throws.
	 */
	private void insertPortraitGroupEntry(Connection connection, PortraitGroup group,
			int sequence, boolean isDeleted) throws SQLException {
		
		PreparedStatement ps = null;
		try {
			setCheckpoint(connection, group.getHandle().getUUID(), sequence);
			// is_deleted is the third column in this list, so the parameter indexes below follow
			// this order and must change with it.
			ps = connection.prepareStatement(
					"insert into portrait_groups (fk_resource_uuid, sequence_number, is_deleted, name, category, " +
							"unused, used, representative, teacher_position, assistant_position, used_students, unused_students, " +
							"used_teachers, unused_teachers, used_assistants, unused_assistants) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(group.getHandle().getUUID().toString()));
			ps.setInt(2, sequence);
			ps.setBoolean(3, isDeleted);
			ps.setBytes(4, StringUtil.getUTF8Bytes(group.getName()));
			ps.setBytes(5, StringUtil.getUTF8Bytes(group.getCategory()));
			// The lists and the representative are written as JSON text, then encoded as UTF-8
			// bytes like every other text column.
			ps.setBytes(6, StringUtil.getUTF8Bytes(handleListConverter.buildString(group.getUnused())));
			ps.setBytes(7, StringUtil.getUTF8Bytes(handleListConverter.buildString(group.getUsed())));
			ps.setBytes(8, StringUtil.getUTF8Bytes(handleConverter.buildString(group.getRepresentative())));
			ps.setBytes(9, StringUtil.getUTF8Bytes(group.getTeacherPosition().name()));
			ps.setBytes(10, StringUtil.getUTF8Bytes(group.getAssistantPosition().name()));
			ps.setInt(11, group.getUsedStudents());
			ps.setInt(12, group.getUnusedStudents());
			ps.setInt(13, group.getUsedTeachers());
			ps.setInt(14, group.getUnusedTeachers());
			ps.setInt(15, group.getUsedAssistants());
			ps.setInt(16, group.getUnusedAssistants());
		
			ps.execute();
		}
		finally {
			SQLUtil.closeQuietly(ps);
		}
	}
}
