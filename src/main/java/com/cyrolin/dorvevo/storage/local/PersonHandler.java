/*
 * Stores people as versioned rows in the people table and reads them from people_view, keeping
 * names, title, grade, homeroom, role and a picture handle as UTF-8 bytes. Writes follow one
 * pattern: getMaxSequenceNumber finds the latest sequence, and insertPersonEntry records a
 * checkpoint and appends a row, which remove marks as deleted. Lookups work only through parent
 * and child relations joined against resource_relations_view, while property-based count and list
 * return nothing.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.ResourceHandle;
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

public class PersonHandler extends AbstractTypeHandler<Person> {

	/**
	 * Encodes and decodes only the picture_handle column, for both reads and writes.
	 */
	private final JSONConverter<ResourceHandle> handleConverter = new ResourceHandleConverter( new DataStoreHandleConverter() );
	
	protected PersonHandler( DataStoreHandle dsHandle ) {
		// Names the table, the view and the checkpoint table; the queries below use the same
		// names.
		super( dsHandle, "people", "people_view", "people_checkpoints" );
	}
	
	/**
	 * People need no per-connection setup, so this does nothing.
	 */
	protected void init( Connection connection ) throws SQLException {
	}
	
	/**
	 * Rejects a result set that lacks any person column before reading, so a wrong query fails
	 * with IllegalArgumentException. Role and picture handle are optional: a null string gives a
	 * null field, and a non-null role must name a PersonRole constant or valueOf throws.
	 */
	@Override
	protected Person createResource( ResultSet rs ) throws SQLException {
		if ( ! isResourceSet( rs ) ) throw new IllegalArgumentException( "The rs argument does not contain Person columns." );
		UUID uuid = UUID.fromString( StringUtil.getUTF8String( rs.getBytes( "fk_resource_uuid" ) ) );
		
		String firstName = StringUtil.getUTF8String( rs.getBytes( "first_name" ) );
		String lastName = StringUtil.getUTF8String( rs.getBytes( "last_name" ) );
		String title = StringUtil.getUTF8String( rs.getBytes( "title" ) );
		String grade = StringUtil.getUTF8String( rs.getBytes( "grade" ) );
		String homeroom = StringUtil.getUTF8String( rs.getBytes( "homeroom" ) );
		String roleString = StringUtil.getUTF8String( rs.getBytes( "role" ) );
		PersonRole role = roleString != null ? PersonRole.valueOf( roleString ) : null;
		String handleString = StringUtil.getUTF8String( rs.getBytes( "picture_handle" ) );
		ResourceHandle handle = handleString != null ? handleConverter.buildObject( handleString ) : null;
		
		// The person's own handle is rebuilt from this handler's dsHandle and the stored UUID.
		return new Person(
				new ResourceHandle( dsHandle, uuid ),
				firstName,
				lastName,
				title,
				grade,
				homeroom,
				role,
				handle
		);
	}

	/**
	 * Probes every column createResource reads; findColumn throws for any missing column, so a
	 * missing column or a null result set yields false.
	 */
	@Override
	protected boolean isResourceSet( ResultSet rs ) {
		boolean isResourceSet = false;
		if ( rs != null ) {
			try {
				rs.findColumn( "fk_resource_uuid" );
				rs.findColumn( "first_name" );
				rs.findColumn( "last_name" );
				rs.findColumn( "title" );
				rs.findColumn( "grade" );
				rs.findColumn( "homeroom" );
				rs.findColumn( "role" );
				rs.findColumn( "picture_handle" );
				isResourceSet = true;
			} catch (SQLException sql) {}
		}
		
		return isResourceSet;
	}
	
	/**
	 * No property filters are supported: count always gives 0 and list an empty list, whatever the
	 * map holds.
	 */
	public int count(Connection connection, Map<String, Object> properties) throws SQLException { return 0; }

	public List<Person> list(Connection connection, Map<String, Object> properties) throws SQLException { return new LinkedList<Person>(); }

	/*
	 * Relation Search Methods.
	 */
	
	public List<Person> listChildren( Connection connection, ResourceHandle parent ) throws SQLException {
		// Finds people who are children of the given parent: the person's UUID must equal
		// fk_child_uuid, and neither the person row nor the relation row may be deleted. The
		// aliases give createResources the plain column names that createResource expects.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement( "select " + 
					"p.fk_resource_uuid as fk_resource_uuid, " +
					"p.first_name as first_name, " +
					"p.last_name as last_name, " +
					"p.title as title, " +
					"p.grade as grade, " +
					"p.homeroom as homeroom, " +
					"p.role as role, " +
					"p.picture_handle as picture_handle " +
				"from people_view as p inner join resource_relations_view as rr " +
				"where p.fk_resource_uuid = rr.fk_child_uuid and " +
					"rr.fk_parent_uuid = ? and " +
					"p.is_deleted = ? and " +
					"rr.is_deleted = ?"
			);
			// UUIDs are compared as UTF-8 bytes of their string form, the same encoding
			// insertPersonEntry writes.
			ps.setBytes( 1, StringUtil.getUTF8Bytes( parent.getUUID().toString() ) );
			ps.setBoolean( 2,  false );
			ps.setBoolean( 3,  false );
			
			rs = ps.executeQuery();
			return createResources( rs );
			
		} finally {
			SQLUtil.closeQuietly( rs );
			SQLUtil.closeQuietly( ps );
		}
	}
	
	public List<Person> listParents(Connection connection, ResourceHandle child) throws SQLException {
		// Mirrors listChildren with fk_parent_uuid and fk_child_uuid swapped, so it returns the
		// people who are parents of the given child.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement( "select " + 
					"p.fk_resource_uuid as fk_resource_uuid, " +
					"p.first_name as first_name, " +
					"p.last_name as last_name, " +
					"p.title as title, " +
					"p.grade as grade, " +
					"p.homeroom as homeroom, " +
					"p.role as role, " +
					"p.picture_handle as picture_handle " +
			"from people_view as p inner join resource_relations_view as rr " +
			"where p.fk_resource_uuid = rr.fk_parent_uuid and " +
				"rr.fk_child_uuid = ? and " +
				"p.is_deleted = ? and " +
				"rr.is_deleted = ?"
			);
			ps.setBytes( 1, StringUtil.getUTF8Bytes( child.getUUID().toString() ) );
			ps.setBoolean( 2,  false );
			ps.setBoolean( 3,  false );
			
			rs = ps.executeQuery();
			return createResources( rs );
			
		} finally {
			SQLUtil.closeQuietly( rs );
			SQLUtil.closeQuietly( ps );
		}
	}
	
	/*
	 *  Write Methods...
	 */
	
	public void put( Connection connection, Person resource ) throws SQLException {
		// Adds a person only when getMaxSequenceNumber returns -1, which this code treats as no
		// existing rows, giving sequence 0; an existing person is left unchanged.
		int sequence = getMaxSequenceNumber( connection, resource.getHandle().getUUID() );
		if ( sequence == -1 ) insertPersonEntry( connection, resource, 0, false );
	}
	
	/**
	 * Appends a deleted row at the next sequence. Example: with rows 0 through 2 present, row 3 is
	 * written and true is returned; with no rows nothing is written and false is returned.
	 */
	public boolean remove( Connection connection, Person resource ) throws SQLException {
		boolean removed = false;
		
		int sequence = getMaxSequenceNumber( connection, resource.getHandle().getUUID() );
		if ( sequence != -1 ) {
			insertPersonEntry( connection, resource, sequence + 1, true );
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Appends the next version only when the person has rows and isDeleted is false; after remove,
	 * updates write nothing.
	 */
	public void update( Connection connection, Person resource ) throws SQLException {
		UUID resourceId = resource.getHandle().getUUID();
		
		if ( ! isDeleted( connection, resourceId ) ) {
			int sequence = getMaxSequenceNumber( connection, resourceId );
		
			if ( sequence != -1 ) insertPersonEntry( connection, resource, sequence + 1, false );
		}
	}
	
	/**
	 * Compares classes exactly, so subclasses of Person are not claimed.
	 */
	public boolean wouldHandle( Class<?> klass ) { return Person.class.equals( klass ); }
	
	/*
	 *  Utility methods.
	 */
	
	private void insertPersonEntry( Connection connection, Person person, int sequence, boolean isDeleted ) throws SQLException {
		// Records the checkpoint first, then appends the row; here is_deleted is the third column,
		// so the bind indexes must follow this column list, not the one for pages.
		PreparedStatement ps = null;
		try {
			setCheckpoint( connection, person.getHandle().getUUID(), sequence );
			
			ps = connection.prepareStatement( "insert into people (fk_resource_uuid, sequence_number, is_deleted, first_name, last_name, title, grade, homeroom, role, picture_handle) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
			
			ps.setBytes( 1, StringUtil.getUTF8Bytes( person.getHandle().getUUID().toString() ) );
			ps.setInt( 2, sequence );
			ps.setBoolean( 3, isDeleted );
			
			ps.setBytes( 4, StringUtil.getUTF8Bytes( person.getFirstName() ) );
			ps.setBytes( 5, StringUtil.getUTF8Bytes( person.getLastName() ) );
			ps.setBytes( 6, StringUtil.getUTF8Bytes( person.getTitle() ) );
			ps.setBytes( 7, StringUtil.getUTF8Bytes( person.getGrade() ) );
			ps.setBytes( 8, StringUtil.getUTF8Bytes( person.getHomeroom() ) );
			// A null role is written as SQL null; otherwise its toString text is stored, which
			// createResource reads back with PersonRole.valueOf.
			ps.setBytes( 9, person.getRole() != null ? StringUtil.getUTF8Bytes( person.getRole().toString() ) : null );
			ps.setBytes( 10,  StringUtil.getUTF8Bytes( handleConverter.buildString( person.getPictureHandle() ) ) );
			
			ps.execute();
		} finally {
			SQLUtil.closeQuietly( ps );
		}
	}
}
