/*
 * Stores pages as versioned rows in the pages table and reads them back through pages_view. Each
 * page's boxes, ruler guides, background picture and partner handle are turned into UTF-8 JSON
 * bytes on the way in and decoded on the way out. The constructor builds one converter graph that
 * both createResource and insertPageEntry use, so reading and writing share the same encoding.
 * put, update and remove only ever insert: each asks getMaxSequenceNumber for the latest sequence
 * and, when allowed, insertPageEntry records a checkpoint and appends a new row. Queries return
 * only rows whose is_deleted is false, and the only supported property filter is a page number.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.BasicStrokeConverter;
import com.cyrolin.dorvevo.serialization.json.BoxListConverter;
import com.cyrolin.dorvevo.serialization.json.DataStoreHandleConverter;
import com.cyrolin.dorvevo.serialization.json.PersonConverter;
import com.cyrolin.dorvevo.serialization.json.PersonListConverter;
import com.cyrolin.dorvevo.serialization.json.PictureBoxConverter;
import com.cyrolin.dorvevo.serialization.json.PictureConverter;
import com.cyrolin.dorvevo.serialization.json.PictureListConverter;
import com.cyrolin.dorvevo.serialization.json.PortraitGroupBoxConverter;
import com.cyrolin.dorvevo.serialization.json.PortraitGroupConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleListConverter;
import com.cyrolin.dorvevo.serialization.json.RulerGuideConverter;
import com.cyrolin.dorvevo.serialization.json.RulerGuideListConverter;
import com.cyrolin.dorvevo.serialization.json.ShadowConverter;
import com.cyrolin.dorvevo.serialization.json.ShapeBoxConverter;
import com.cyrolin.dorvevo.serialization.json.TextBoxConverter;
import com.cyrolin.dorvevo.serialization.json.TypefaceConverter;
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

public class PageHandler extends AbstractTypeHandler<Page> {	
	
	/**
	 * Shared by every converter below that embeds a resource handle, and used directly for a
	 * page's partner handle, so all handles inside a page serialize the same way.
	 */
	private ResourceHandleConverter handleConverter = new ResourceHandleConverter( new DataStoreHandleConverter() );
	/**
	 * Kept as a field because createResource and insertPageEntry use it for the optional
	 * background picture, besides feeding the picture box and picture list converters.
	 */
	private PictureConverter pictureConverter;
	/**
	 * Encodes and decodes the whole contents column; it is built from the shape, picture, text and
	 * portrait group box converters.
	 */
	private BoxListConverter boxListConverter;
	private RulerGuideListConverter guideListConverter;
	
	public PageHandler(DataStoreHandle dsHandle) {
		// Names the table, the view and the checkpoint table; this class's own SQL uses the same
		// three names, so they must change together.
		super(dsHandle, "pages", "pages_view", "page_checkpoints");
		ResourceHandleListConverter handleListConverter = new ResourceHandleListConverter( handleConverter );
		
		pictureConverter = new PictureConverter( handleConverter );
		// One stroke converter instance is handed to all four box converters.
		BasicStrokeConverter basicStrokeConverter = new BasicStrokeConverter();
		ShapeBoxConverter shapeBoxConverter = new ShapeBoxConverter( basicStrokeConverter );
		ShadowConverter shadowConverter = new ShadowConverter();
		PictureBoxConverter pictureBoxConverter = new PictureBoxConverter( basicStrokeConverter, pictureConverter, shadowConverter );
		
		TypefaceConverter typefaceConverter = new TypefaceConverter( handleConverter );
		TextBoxConverter textBoxConverter = new TextBoxConverter( basicStrokeConverter, typefaceConverter );
		
		PortraitGroupConverter groupConverter = new PortraitGroupConverter( handleConverter, handleListConverter );
		PersonConverter personConverter = new PersonConverter( handleConverter );
		PersonListConverter personListConverter = new PersonListConverter( personConverter );
		PictureListConverter pictureListConverter = new PictureListConverter( pictureConverter );
		// The portrait group box needs the group, its people, their pictures, a typeface and a
		// stroke, so it is built last from the converters created above it.
		PortraitGroupBoxConverter portraitGroupBoxConverter = new PortraitGroupBoxConverter( 
				groupConverter, 
				personListConverter,
				pictureListConverter,
				typefaceConverter,
				basicStrokeConverter
		);
		
		boxListConverter = new BoxListConverter( shapeBoxConverter, pictureBoxConverter, textBoxConverter, portraitGroupBoxConverter );
		guideListConverter = new RulerGuideListConverter( new RulerGuideConverter() );
	}
	
	/**
	 * Pages need no per-connection setup, so this does nothing.
	 */
	protected void init( Connection connection ) throws SQLException {
	}
	
	/**
	 * Sums countPagesWithNumber for the page_number_property key and ignores every other key; an
	 * empty map, or one without that key, yields 0. The value must be an Integer, and a null value
	 * fails with NullPointerException when it is unboxed.
	 */
	@Override
	public int count( Connection connection, Map<String, Object> properties ) throws SQLException {
		int count = 0;
		
		for (String key : properties.keySet()) {
			if ( key.equals( "page_number_property" ) ) {
				count += countPagesWithNumber( connection, (Integer)properties.get( key ) );
			}
		}
		
		return count;
	}

	/**
	 * Returns the undeleted pages whose number equals the page_number_property value, or an empty
	 * list when the key is absent; since a map holds each key once, at most one query runs.
	 */
	public List<Page> list(Connection connection, Map<String, Object> properties) throws SQLException {
		List<Page> pages = new LinkedList<Page>();
		
		for ( String key : properties.keySet() ) {
			if ( key.equals( "page_number_property" ) ) {
				Integer number = (Integer)properties.get( key );
				pages.addAll(  listPagesWithNumber( connection, number.intValue() ) );
			}
		}
		
		return pages;
	}
	
	/**
	 * Adds a page only when getMaxSequenceNumber returns -1, which this code treats as no existing
	 * rows; the first row gets sequence 0. Putting a page that already has rows writes nothing, so
	 * later changes must go through update.
	 */
	public void put( Connection connection, Page resource) throws SQLException {
		int sequence = getMaxSequenceNumber( connection, resource.getHandle().getUUID() );
		if ( sequence == -1 ) insertPageEntry( connection, resource, 0, false );
	}
	
	/**
	 * Deletes by appending a row marked is_deleted at the next sequence, so earlier versions stay
	 * in the table. Example: with rows 0 and 1 present, the new row is 2 and the method returns
	 * true; with no rows it writes nothing and returns false. A page that is already deleted gets
	 * another deleted row and still returns true.
	 */
	public boolean remove( Connection connection, Page resource) throws SQLException {
		boolean removed = false;
		
		int sequence = getMaxSequenceNumber( connection, resource.getHandle().getUUID() );
		if ( sequence != -1 ) {
			insertPageEntry( connection, resource, sequence + 1, true );
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Appends a new version only for a page that has rows and is not deleted. Example: after put
	 * (row 0) and one update (row 1), a second update writes row 2; once remove has run, isDeleted
	 * stops further updates.
	 */
	public void update(Connection connection, Page resource) throws SQLException {
		UUID resourceId = resource.getHandle().getUUID();
		
		if ( ! isDeleted( connection, resourceId ) ) {
			int sequence = getMaxSequenceNumber( connection, resourceId );
		
			if ( sequence != -1 ) insertPageEntry( connection, resource, sequence + 1, false );
		}
	}
	
	/**
	 * Compares classes exactly, so a subclass of Page is not claimed.
	 */
	public boolean wouldHandle( Class<?> klass ) { return Page.class.equals( klass ); }
	
	/**
	 * Reports true when page_checkpoints holds at least one row; an empty table, or a query that
	 * returns no row, gives false.
	 */
	@Override
	public boolean wouldRollback( Connection connection ) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement( "select count(*) as count from page_checkpoints" );
			rs = ps.executeQuery();
			return rs.next() && rs.getInt( "count" ) > 0;
		} finally {
			SQLUtil.closeQuietly( rs );
			SQLUtil.closeQuietly( ps );
		}
	}
	
	/*
	 * Utility methods
	 */
	
	private int countPagesWithNumber( Connection connection, int number ) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Matches the rows that listPagesWithNumber selects. Deleted versions are excluded by
			// is_deleted.
			ps = connection.prepareStatement( "select count(*) as count from pages_view where number = ? and is_deleted = ?" );
			ps.setInt( 1, number );
			ps.setBoolean( 2, Boolean.FALSE );
			
			rs = ps.executeQuery();
			int count = 0;
			// A query that returns no row leaves the count at 0.
			if ( rs.next() ) count = rs.getInt( "count" );
			return count;
		} finally {
			SQLUtil.closeQuietly( rs );
			SQLUtil.closeQuietly( ps );
		}
	}
	
	/**
	 * Uses the same filter as countPagesWithNumber and builds pages with createResources; the
	 * selected column names must stay in step with those createResource reads and isResourceSet
	 * checks.
	 */
	private List<Page> listPagesWithNumber( Connection connection, int number ) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement( "select fk_resource_uuid, contents, guides, size, number, background, handle from pages_view where number = ? and is_deleted = ?" );
			ps.setInt( 1, number );
			ps.setBoolean( 2, Boolean.FALSE );
			
			rs = ps.executeQuery();
			return createResources( rs );
		} finally {
			SQLUtil.closeQuietly( rs );
			SQLUtil.closeQuietly( ps );
		}
	}
	
	/**
	 * Decodes one row: the text columns hold UTF-8 bytes of JSON or an enum name, background and
	 * handle may be SQL null and then become null fields, and the handle column becomes the page's
	 * partner. The page's own handle is rebuilt from this handler's dsHandle and the stored UUID.
	 */
	protected Page createResource( ResultSet rs ) throws SQLException {
		UUID uuid = UUID.fromString( StringUtil.getUTF8String( rs.getBytes( "fk_resource_uuid" ) ) );
		List<Box> contents = boxListConverter.buildObject( StringUtil.getUTF8String( rs.getBytes( "contents" ) ) );
		List<RulerGuide> guides = guideListConverter.buildObject( StringUtil.getUTF8String( rs.getBytes( "guides" ) ) );
		// A size string that names no PageSize constant makes valueOf throw
		// IllegalArgumentException.
		PageSize size = PageSize.valueOf( StringUtil.getUTF8String( rs.getBytes( "size" ) ) );
		int number = rs.getInt( "number" );
		byte[] bgField = rs.getBytes( "background" );
		Picture background = bgField == null ? null : pictureConverter.buildObject( StringUtil.getUTF8String( bgField ) );
		byte[] partnerField = rs.getBytes( "handle" );
		ResourceHandle partner_handle = partnerField == null ? null : handleConverter.buildObject( StringUtil.getUTF8String( partnerField ) );
		
		return new Page(
			new ResourceHandle( dsHandle, uuid ),
			contents,
			guides,
			background,
			size,
			number,
			partner_handle
		);
	}
	
	/**
	 * Returns true only when every column createResource reads is present; findColumn throws
	 * SQLException for a missing column, which is caught and leaves the result false. A null
	 * result set also gives false.
	 */
	protected boolean isResourceSet( ResultSet rs ) {
		boolean isTagSet = false;
		
		if ( rs != null ) {
			try {
				rs.findColumn( "fk_resource_uuid" );
				rs.findColumn( "contents" );
				rs.findColumn( "guides" );
				rs.findColumn( "size" );
				rs.findColumn( "number" );
				rs.findColumn( "background" );
				rs.findColumn( "handle" );
				isTagSet = true; // If no exception is thrown, all columns exist.
			} catch (SQLException sql) {}
		}
		
		return isTagSet;
	}
	
	/**
	 * Pages take part in no parent or child relations here, so both lookups return a new empty
	 * list.
	 */
	public List<Page> listChildren( Connection connection, ResourceHandle parent ) throws SQLException { return new LinkedList<Page>(); }
	public List<Page> listParents( Connection connection, ResourceHandle child ) throws SQLException { return new LinkedList<Page>(); }

	/*
	 *  Write Methods...
	 */
	
	private void insertPageEntry( Connection connection, Page resource, int sequence, boolean isDeleted ) throws SQLException {
		// Writes one version row; the bind indexes below must follow the column order in the
		// insert statement.
		PreparedStatement ps = null;
		
		try {
			
			UUID uuid = resource.getHandle().getUUID();
			// The checkpoint for this UUID and sequence is recorded before the row is inserted.
			setCheckpoint( connection, uuid, sequence );
			
			ps = connection.prepareStatement( "insert into pages (fk_resource_uuid, sequence_number, contents, guides, size, number, background, handle, is_deleted) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?)" );
			
			ps.setBytes( 1, StringUtil.getUTF8Bytes( uuid.toString() ) );
			ps.setInt( 2, sequence );
			ps.setBytes( 3, StringUtil.getUTF8Bytes( boxListConverter.buildString( resource.getContents() ) ) );
			ps.setBytes( 4, StringUtil.getUTF8Bytes( guideListConverter.buildString( resource.getGuides() ) ) );
			// The size is stored as its enum name so createResource can read it back with valueOf;
			// the size must not be null, since name() is called on it.
			ps.setBytes( 5, StringUtil.getUTF8Bytes( resource.getSize().name() ) );
			ps.setInt( 6, resource.getNumber() );
			Picture background = resource.getBackground();
			// A missing background or partner is written as SQL null, which createResource turns
			// back into null.
			ps.setBytes( 7, background != null ? StringUtil.getUTF8Bytes( pictureConverter.buildString( background ) ) : null );
			ResourceHandle partner = resource.getPartner();
			ps.setBytes( 8, partner != null ? StringUtil.getUTF8Bytes( handleConverter.buildString( partner ) ) : null );
			ps.setBoolean( 9,  isDeleted );
			
			ps.execute();
			
		} finally {
			SQLUtil.closeQuietly( ps );
		}
		
	}
	
}
