/*
 * Stores Template resources as append-only versions: put, update and remove each record a
 * checkpoint and insert a new templates row under a per-UUID sequence number. Reads go through
 * templates_view with deleted rows filtered out. Besides its name, each row holds the page size as
 * the PageSize constant name, and the regions and an optional background handle as converter
 * strings. The constructor wires one converter graph in which the handle converter is shared by
 * every converter that takes it. The box list converter both writes regions on insert and rebuilds
 * them in createResource.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.serialization.json.BasicStrokeConverter;
import com.cyrolin.dorvevo.serialization.json.BoxListConverter;
import com.cyrolin.dorvevo.serialization.json.DataStoreHandleConverter;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.serialization.json.PersonConverter;
import com.cyrolin.dorvevo.serialization.json.PersonListConverter;
import com.cyrolin.dorvevo.serialization.json.PictureBoxConverter;
import com.cyrolin.dorvevo.serialization.json.PictureConverter;
import com.cyrolin.dorvevo.serialization.json.PictureListConverter;
import com.cyrolin.dorvevo.serialization.json.PortraitGroupBoxConverter;
import com.cyrolin.dorvevo.serialization.json.PortraitGroupConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleConverter;
import com.cyrolin.dorvevo.serialization.json.ResourceHandleListConverter;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateHandler extends AbstractTypeHandler<Template> {

	/**
	 * Turns ResourceHandle values to and from strings for the background column. The picture,
	 * typeface, person and portrait-group converters are given this same instance.
	 */
	private final JSONConverter<ResourceHandle> handleConverter;
	private final JSONConverter<Picture> pictureConverter;
	/**
	 * Encodes and decodes the regions column. insertTemplateEntry and createResource both go
	 * through it, so the stored format is whatever it writes.
	 */
	private final JSONListConverter<Box> boxListConverter;
	private final Logger logger = Logger.getLogger(TemplateHandler.class.getName());
	
	public TemplateHandler(DataStoreHandle dsHandle) {
		super(dsHandle, "templates", "templates_view", "template_checkpoints");
		
		// Each converter is built before the ones that take it as an argument.
		// basicStrokeConverter is shared by the shape, picture, text and portrait-group box
		// converters, and pictureConverter by the picture box and picture list converters.
		handleConverter = new ResourceHandleConverter(
			new DataStoreHandleConverter());
		
		ResourceHandleListConverter handleListConverter = new ResourceHandleListConverter(
			handleConverter);
		
		pictureConverter = new PictureConverter(handleConverter);
		
		BasicStrokeConverter basicStrokeConverter = new BasicStrokeConverter();
		
		ShapeBoxConverter shapeBoxConverter = new ShapeBoxConverter(basicStrokeConverter);
		ShadowConverter shadowConverter = new ShadowConverter();
		PictureBoxConverter pictureBoxConverter = new PictureBoxConverter(basicStrokeConverter, pictureConverter, shadowConverter);
		TypefaceConverter typefaceConverter = new TypefaceConverter(handleConverter);
		TextBoxConverter textBoxConverter = new TextBoxConverter(
			basicStrokeConverter, typefaceConverter);
		
		PortraitGroupConverter groupConverter = new PortraitGroupConverter(handleConverter, handleListConverter);
		PersonConverter personConverter = new PersonConverter(handleConverter);
		PersonListConverter personListConverter = new PersonListConverter(personConverter);
		PictureListConverter pictureListConverter = new PictureListConverter(pictureConverter);
		
		PortraitGroupBoxConverter portraitGroupBoxConverter = new PortraitGroupBoxConverter(groupConverter, personListConverter, pictureListConverter, typefaceConverter, basicStrokeConverter);
		
		// Regions are encoded and decoded with the shape, picture, text and portrait-group box
		// converters given here.
		boxListConverter = new BoxListConverter(shapeBoxConverter, pictureBoxConverter, textBoxConverter, portraitGroupBoxConverter);
	}

	@Override
	protected void init(Connection connection) throws SQLException {
		
	}
	
	@Override
	protected Template createResource(ResultSet rs) throws SQLException {
		// Missing columns raise IllegalArgumentException, as isResourceSet reports.
		if (!isResourceSet(rs)) {
			throw new IllegalArgumentException("The rs arugment does not contain a tempalte resource.");
		}
		
		UUID uuid = UUID.fromString(StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid")));
		
		String name = StringUtil.getUTF8String(rs.getBytes("name"));
		
		// page_size holds the constant's name, so valueOf throws IllegalArgumentException when the
		// stored text names no PageSize.
		PageSize pageSize = PageSize.valueOf(StringUtil.getUTF8String(rs.getBytes("page_size")));
		
		List<Box> regions = boxListConverter.buildObject(StringUtil.getUTF8String(rs.getBytes("regions")));
		
		byte[] bgField = rs.getBytes("background");
		// A null column maps to a null handle, matching the SQL null that insertTemplateEntry
		// writes when there is no background.
		ResourceHandle background = (bgField == null) ? null : handleConverter.buildObject(StringUtil.getUTF8String(bgField));
		
		return new Template(
			new ResourceHandle(dsHandle, uuid), 
			name, pageSize, regions, background);
	}

	@Override
	protected boolean isResourceSet(ResultSet rs) {
		boolean isResourceSet = false;
		
		// All five columns must be present. findColumn throws on the first missing one, which is
		// logged at SEVERE and yields false, so createResource then throws
		// IllegalArgumentException.
		try {
			rs.findColumn("fk_resource_uuid");
			rs.findColumn("name");
			rs.findColumn("page_size");
			rs.findColumn("regions");
			rs.findColumn("background");
			
			isResourceSet = true;
		} catch (SQLException sql) {
			assert(isResourceSet == false);
			logger.log(Level.SEVERE, "The result set is not a resource set.", sql);
		}
		
		return isResourceSet;
	}

	@Override
	public int count(Connection connection, Map<String, Object> properties) throws SQLException {
		return 0;
	}

	@Override
	public List<Template> list(Connection connection,
			Map<String, Object> properties) throws SQLException {
		
		return null;
	}

	@Override
	public List<Template> listChildren(Connection connection, ResourceHandle parent) throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// Selects the five columns under the names isResourceSet requires. Templates are the
			// child side of a non-deleted relation to the given parent, and the template row must
			// also be non-deleted.
			ps = connection.prepareStatement("select t.fk_resource_uuid as fk_resource_uuid, t.name as name, t.page_size as page_size, t.regions as regions, t.background as background from templates_view as t inner join resource_relations_view as rr where t.fk_resource_uuid = rr.fk_child_uuid and rr.fk_parent_uuid = ? and t.is_deleted = ? and rr.is_deleted = ?");
	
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
	public List<Template> listParents(Connection connection,
			ResourceHandle child) throws SQLException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// The same query as listChildren with the parent and child roles swapped.
			ps = connection.prepareStatement("select t.fk_resource_uuid as fk_resource_uuid, t.name as name, t.page_size as page_size, t.regions as regions, t.background as background from templates_view as t inner join resource_relations_view as rr where t.fk_resource_uuid = rr.fk_parent_uuid and rr.fk_child_uuid = ? and t.is_deleted = ? and rr.is_deleted = ?");
	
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

	@Override
	public void put(Connection connection, Template resource)
			throws SQLException {
		
		int sequence = getMaxSequenceNumber(connection, 
			resource.getHandle().getUUID());
		
		// -1 is treated as no stored rows, so put writes sequence 0 only for a new template and
		// does nothing for one already stored.
		if (sequence == -1) {
			insertTemplateEntry(connection, resource, 0, false);
		}
	}

	@Override
	public boolean remove(Connection connection, Template resource)
			throws SQLException {
		boolean removed = false;
		
		int sequence = getMaxSequenceNumber(connection, 
			resource.getHandle().getUUID());
		
		// Writes a deletion row one past the latest sequence, carrying the template's current
		// fields. For example, latest 2 gives row 3 with is_deleted true. Returns false without
		// writing when nothing is stored.
		if (sequence != -1) {
			insertTemplateEntry(connection, resource, sequence + 1, true);
			
			removed = true;
		}
		
		return removed;
	}

	@Override
	public void update(Connection connection, Template resource)
			throws SQLException {
		
		UUID resourceId = resource.getHandle().getUUID();
		
		// Templates that isDeleted reports as deleted, and ones never put, get no new version.
		if (!isDeleted(connection, resourceId)) {
		
			int sequence = getMaxSequenceNumber(connection, 
				resourceId);
			
			if (sequence != -1) { // resource exists
				insertTemplateEntry(connection, resource, sequence + 1, false);
			}
		}
	}

	@Override
	public boolean wouldHandle(Class<?> klass) {
		// Exact class match, so subclasses of Template are not accepted.
		return Template.class.equals(klass);
	}
	private void insertTemplateEntry(Connection connection, Template template,
			int sequence, boolean isDeleted) throws SQLException {
		
		PreparedStatement ps = null;
		
		try {
			UUID uuid = template.getHandle().getUUID();
			
			// The checkpoint is set before the insert, with the same UUID and sequence the row
			// receives.
			setCheckpoint(connection, uuid, sequence);
			
			ps = connection.prepareStatement("insert into templates (fk_resource_uuid, sequence_number, is_deleted, name, page_size, regions, background) values (?, ?, ?, ?, ?, ?, ?)");
			
			ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
			ps.setInt(2, sequence);
			ps.setBoolean(3, isDeleted);
			ps.setBytes(4, StringUtil.getUTF8Bytes(template.getName()));
			
			// The constant name written here is what createResource parses back with
			// PageSize.valueOf.
			ps.setBytes(5, StringUtil.getUTF8Bytes(template.getPageSize().name()));
			ps.setBytes(6, StringUtil.getUTF8Bytes(boxListConverter.buildString(template.getRegions())));
			
			ResourceHandle bgHandle = template.getBackground();
			// A template without a background stores SQL null rather than an encoded handle, and
			// createResource turns that back into null.
			ps.setBytes(7, (bgHandle != null) ? StringUtil.getUTF8Bytes(handleConverter.buildString(bgHandle)) : null);
			
			ps.execute();
		} finally {
			SQLUtil.closeQuietly(ps);
		}
	}

}
