/*
 * Persists Cover resources in the covers table using the append-only scheme of the other type
 * handlers: put, update and remove each write a new row with a higher sequence number, and
 * deletion is a row flagged is_deleted. The constructor wires a tree of JSON converters so that a
 * cover's box list, ruler guides and optional background picture are stored as UTF-8 JSON text
 * columns and rebuilt on read. Page size and template are stored by enum name. createResource
 * needs every cover column present, checked through isResourceSet. Property queries, counts and
 * parent/child listings run no query and return 0 or empty lists.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles {@code Cover} resources.
 *
 */
public class CoverHandler extends AbstractTypeHandler<Cover> {

    /**
     * Public names of the table, view and checkpoint table handed to AbstractTypeHandler.
     */
    public static final String TABLE_NAME = "covers";
    public static final String VIEW_NAME = "covers_view";
    public static final String CHECKPOINT_TABLE_NAME = "cover_checkpoints";

    /**
     * Shared by the picture, typeface, person and portrait-group converters, so nested resource
     * handles all go through one converter.
     */
    private final JSONConverter<ResourceHandle> handleConverter;
    private final JSONConverter<Picture> pictureConverter;
    /**
     * Top-level converter for the contents column, built from the per-box converters created in
     * the constructor.
     */
    private final JSONListConverter<Box> boxListConverter;

    private final Logger logger = Logger.getLogger(CoverHandler.class.getName());

    /**
     * Converts the guides column to and from the cover's list of RulerGuide values.
     */
    private RulerGuideListConverter guideListConverter;

    protected CoverHandler(final DataStoreHandle dsHandle) {
        super(dsHandle, CoverHandler.TABLE_NAME, CoverHandler.VIEW_NAME,
                CoverHandler.CHECKPOINT_TABLE_NAME);
        // Converters are built leaves first because each composite converter takes its parts in
        // its constructor; the handle converter comes first since the picture, typeface, group and
        // person converters all need it.
        this.handleConverter = new ResourceHandleConverter(new DataStoreHandleConverter());
        final ResourceHandleListConverter handleListConverter =
                new ResourceHandleListConverter(this.handleConverter);
        this.pictureConverter = new PictureConverter(this.handleConverter);
        // One stroke converter is shared by the shape, picture, text and portrait-group box
        // converters.
        final BasicStrokeConverter strokeConverter = new BasicStrokeConverter();
        final ShapeBoxConverter shapeBoxConverter = new ShapeBoxConverter(strokeConverter);
        final ShadowConverter shadowConverter = new ShadowConverter();
        final PictureBoxConverter pictureBoxConverter =
                new PictureBoxConverter(strokeConverter, this.pictureConverter, shadowConverter);
        final TypefaceConverter typefaceConverter = new TypefaceConverter(this.handleConverter);
        final TextBoxConverter textBoxConverter =
                new TextBoxConverter(strokeConverter, typefaceConverter);
        final PortraitGroupConverter groupConverter =
                new PortraitGroupConverter(this.handleConverter, handleListConverter);
        final PersonConverter personConverter = new PersonConverter(this.handleConverter);
        final PersonListConverter personListConverter =
                new PersonListConverter(personConverter);
        final PictureListConverter pictureListConverter =
                new PictureListConverter(this.pictureConverter);
        final PortraitGroupBoxConverter portraitGroupBoxConverter = new
                PortraitGroupBoxConverter(groupConverter, personListConverter,
                        pictureListConverter, typefaceConverter, strokeConverter);
        // The box list converter receives one converter for each box kind built above: shape,
        // picture, text and portrait group.
        this.boxListConverter = new BoxListConverter(shapeBoxConverter, pictureBoxConverter,
                textBoxConverter, portraitGroupBoxConverter);
        this.guideListConverter = new RulerGuideListConverter(new RulerGuideConverter());
    }

    @Override
    protected void init(final Connection connection) throws SQLException {
    }

    @Override
    protected Cover createResource(final ResultSet rs) throws SQLException {
        // Rejects result sets missing any cover column before decoding anything.
        if (!this.isResourceSet(rs))
            throw new IllegalArgumentException("The rs arugment does not contain a cover resource.");
        final UUID uuid = UUID.fromString(
                StringUtil.getUTF8String(rs.getBytes("fk_resource_uuid")));
        // Contents and guides are decoded from JSON text held as UTF-8 bytes, the reverse of what
        // insertCoverEntry writes.
        final List<Box> contents = this.boxListConverter.buildObject(
                StringUtil.getUTF8String(rs.getBytes("contents")));
        final List<RulerGuide> guides = this.guideListConverter.buildObject(
                StringUtil.getUTF8String(rs.getBytes("guides")));
        // Background is the only column read as possibly null: a null field yields a cover with no
        // background, matching the null insertCoverEntry writes for a cover without one.
        final byte[] bgField = rs.getBytes("background");
        final Picture background = (bgField == null) ? null : this.pictureConverter.buildObject(
                StringUtil.getUTF8String(bgField));
        // Page size and template are stored by enum name, so valueOf needs the exact constant name
        // and throws IllegalArgumentException for a name with no matching constant.
        final PageSize interiorSize =
                PageSize.valueOf(StringUtil.getUTF8String(rs.getBytes("interior_size")));
        final CoverTemplate template =
                CoverTemplate.valueOf(StringUtil.getUTF8String(rs.getBytes("template")));
        return new Cover(new ResourceHandle(this.dsHandle, uuid), contents, guides,
                background, interiorSize, template);
    }

    @Override
    protected boolean isResourceSet(final ResultSet rs) {
        // All six columns must exist for true; the first missing one makes findColumn throw, which
        // is logged at SEVERE and leaves the result false.
        boolean isResourceSet = false;
        try {
            rs.findColumn("fk_resource_uuid");
            rs.findColumn("contents");
            rs.findColumn("guides");
            rs.findColumn("background");
            rs.findColumn("interior_size");
            rs.findColumn("template");
            isResourceSet = true;
        } catch (SQLException sql) {
            assert !isResourceSet;
            this.logger.log(Level.SEVERE, "Result set is not a cover set.", sql);
        }
        return isResourceSet;
    }

    public int count(final Connection connection, final Map<String, Object> properties)
            throws SQLException {
        // No property filters are supported for covers, so the count is 0 and list returns a new
        // empty list.
        return 0;
    }

    public List<Cover> list(final Connection connection,
            final Map<String, Object> properties) throws SQLException {
        return new LinkedList<Cover>();
    }

    public void put(Connection connection, Cover resource) throws SQLException {
        final int sequence = this.getMaxSequenceNumber(connection, resource.getHandle().getUUID());
        // Only a cover with no rows (max sequence -1) is inserted, at sequence 0; an existing one
        // is left untouched.
        if (sequence == -1)
            this.insertCoverEntry(connection, resource, 0, false);
    }

    public boolean remove(Connection connection, Cover resource) throws SQLException {
        boolean removed = false;
        final int sequence = this.getMaxSequenceNumber(connection, resource.getHandle().getUUID());
        // Removal appends a deleted row: latest sequence 4 leads to row 5 with is_deleted true and
        // a true result, while an unknown cover returns false without writing.
        if (sequence != -1) {
            this.insertCoverEntry(connection, resource, sequence+1, true);
            removed = true;
        }
        return removed;
    }

    public void update(Connection connection, Cover resource) throws SQLException {
        final UUID resourceId = resource.getHandle().getUUID();
        // Deleted or never-stored covers are not updated; otherwise the full cover is written
        // again at sequence+1.
        if (!this.isDeleted(connection, resourceId)) {
            final int sequence = this.getMaxSequenceNumber(connection, resourceId);
            if (sequence != -1)
                this.insertCoverEntry(connection, resource, sequence+1, false);
        }
    }

    public boolean wouldHandle(Class<?> klass) {
        return Cover.class.equals(klass);
    }

    /**
     * Covers take part in no parent/child listing here; both directions return a new empty list.
     */
    public List<Cover> listChildren(Connection connection, ResourceHandle parent)
            throws SQLException {
        return new LinkedList<Cover>();
    }

    public List<Cover> listParents(Connection connection, ResourceHandle child)
            throws SQLException {
        return new LinkedList<Cover>();
    }

    @SuppressWarnings("resource")
    private void insertCoverEntry(final Connection connection, final Cover cover,
            final int sequence, final boolean isDeleted) throws SQLException {
        PreparedStatement ps = null;
        try {
            UUID uuid = cover.getHandle().getUUID();
            // The checkpoint for the UUID moves to the new sequence before the row is inserted.
            this.setCheckpoint(connection, uuid, sequence);
            ps = connection.prepareStatement("insert into covers (fk_resource_uuid, sequence_number, "
                    + "is_deleted, contents, guides, background, interior_size, template) values "
                    + "(?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setBytes(1, StringUtil.getUTF8Bytes(uuid.toString()));
            ps.setInt(2, sequence);
            ps.setBoolean(3, isDeleted);
            // Every column is written in full, so each row is a complete snapshot of the cover
            // rather than a change set, including deleted rows written by remove.
            ps.setBytes(4, StringUtil.getUTF8Bytes(this.boxListConverter.buildString(cover.getContents())));
            ps.setBytes(5, StringUtil.getUTF8Bytes(this.guideListConverter.buildString(cover.getGuides())));
            final Picture background = cover.getBackground();
            // A missing background is stored as SQL NULL rather than JSON, which is how
            // createResource recognises it.
            ps.setBytes(6, (background != null) ?
                    StringUtil.getUTF8Bytes(this.pictureConverter.buildString(background)) : null);
            // getInteriorSize and getTemplate must not return null here, since name() is called on
            // both.
            ps.setBytes(7, StringUtil.getUTF8Bytes(cover.getInteriorSize().name()));
            ps.setBytes(8, StringUtil.getUTF8Bytes(cover.getTemplate().name()));
            ps.execute();
        } finally {
            SQLUtil.closeQuietly(ps);
        }
    }

}
