/*
 * Keeps yearbook properties as a history of rows per resource UUID, where each change adds a row
 * with a higher sequence number and removal adds a row marked deleted. put writes only the first
 * row (sequence 0), update adds max+1 unless the resource is deleted, and remove adds a deleted
 * row; insertResource does all the writing. init runs a schema step that adds a missing brand
 * column to an existing table and fills it in. createResource turns a row into a
 * YearbookProperties after isResourceSet confirms the columns it reads are present. count and the
 * list methods do not query the table.
 */
package com.cyrolin.dorvevo.storage.local;

import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.util.SQLUtil;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class YearbookPropertiesHandler extends AbstractTypeHandler<YearbookProperties>
{

    /**
     * Used for the schema-change messages in addBrandColumn and for the failure message in
     * isResourceSet.
     */
    private final Logger logger = Logger.getLogger( YearbookPropertiesHandler.class.getName() );

    /**
     * Hands the superclass the table name, the view name and the checkpoint table name that its
     * inherited helpers use.
     */
    protected YearbookPropertiesHandler( DataStoreHandle dsHandle )
    {
        super( dsHandle, "yearbook_properties",
                         "yearbook_properties_view",
                         "yearbook_properties_checkpoints" );
    }

    /**
     * Changes the schema only when yearbook_properties already exists; when the table is not
     * found, this method does nothing.
     */
    @Override
    protected void init(Connection connection) throws SQLException
    {
        DatabaseMetaData metadata = connection.getMetaData();
        ResultSet tables = metadata.getTables( null, null, "yearbook_properties", null );
        if( tables.next() )
            addBrandColumn( connection );
    }

    /**
     * Scans the table's column metadata for brand. When no such column is found, it adds the
     * column and then sets brand to ApplicationProperties.BRAND in every row, so older rows
     * created before the column existed get a value.
     */
    private void addBrandColumn( Connection connection ) throws SQLException
    {
        boolean brandExists = false;
        DatabaseMetaData meta = connection.getMetaData();
        ResultSet columns = meta.getColumns( null, null, "yearbook_properties", null );
        while( columns.next() )
        {
            String name = columns.getString( "COLUMN_NAME" );
            // Matches case-insensitively, so a column that the metadata reports as BRAND also
            // counts as present.
            if( "brand".equalsIgnoreCase( name ) )
            {
                brandExists = true;
                break;
            }
        }
        if( !brandExists )
        {
            Statement alter = null;
            PreparedStatement insert = null;
            try
            {
                logger.warning( "Could not find column \"brand\" in yearbook_properties. The column will be created." );
                alter = connection.createStatement();
                alter.execute( "alter table yearbook_properties add column brand blob" );
                // The update has no where clause, so every row gets the brand value, including
                // earlier sequence rows and deleted rows.
                insert = connection.prepareStatement( "update yearbook_properties set brand = ?" );
                setEnum( insert, 1, ApplicationProperties.BRAND );
                insert.execute();
                logger.info( "Column \"brand\" has been created." );
            }
            finally
            {
                // Both statements are closed even when the alter or the update throws;
                // closeQuietly is given null when the failure came before a statement was created.
                SQLUtil.closeQuietly( insert );
                SQLUtil.closeQuietly( alter );
            }
        }
    }

    @Override
    public boolean wouldHandle( Class<?> klass )
    {
        return YearbookProperties.class.equals( klass );
    }

    /**
     * Adds a resource only if no row exists for its UUID; -1 from getMaxSequenceNumber is treated
     * as no rows. A new UUID gets a row with sequence 0; for a UUID that already has rows, the
     * call does nothing and reports nothing.
     */
    public void put( Connection connection, YearbookProperties resource ) throws SQLException
    {
        int sequence = getMaxSequenceNumber( connection, resource.getHandle().getUUID() );
        if( sequence == -1 )
            insertResource( connection, resource, 0, false );
    }

    /**
     * Appends a new version after the highest existing one, for example sequence 3 when rows 0 to
     * 2 exist. Nothing is written for a deleted resource or for a UUID with no rows, and the
     * caller is not told.
     */
    public void update( Connection connection, YearbookProperties resource ) throws SQLException
    {
        UUID resourceId = resource.getHandle().getUUID();
        // We can not update a deleted resource
        if( !isDeleted( connection, resourceId ) )
        {
            int sequence = getMaxSequenceNumber( connection, resourceId );
            if( sequence != -1 )
                insertResource( connection, resource, sequence+1, false );
        }
    }

    /**
     * Marks a resource deleted by appending a row with is_deleted true and the resource's current
     * values at max+1. It returns false only when the UUID has no rows; it does not check
     * isDeleted, so a second remove appends another deleted row and also returns true.
     */
    public boolean remove( Connection connection, YearbookProperties resource ) throws SQLException
    {
        boolean removed = false;

        int sequence = getMaxSequenceNumber( connection, resource.getHandle().getUUID() );
        if( sequence != -1 )
        {
            insertResource( connection, resource, sequence+1, true );
            removed = true;
        }

        return removed;
    }

    /**
     * Returns 1 whatever the connection and properties hold; the table is not queried.
     */
    @Override
    public int count( Connection connection, Map<String,Object> properties ) throws SQLException
    {
        return 1;
    }

    /**
     * Returns a new empty list without querying; listChildren and listParents below behave the
     * same.
     */
    @Override
    public List<YearbookProperties> list( Connection connection, Map<String,Object> properties ) throws SQLException
    {
        return Lists.newArrayList();
    }

    @Override
    public List<YearbookProperties> listChildren( Connection connection, ResourceHandle parent ) throws SQLException
    {
        return Lists.newArrayList();
    }

    @Override
    public List<YearbookProperties> listParents( Connection connection, ResourceHandle child ) throws SQLException
    {
        return Lists.newArrayList();
    }

    /**
     * findColumn throws SQLException for the first column that is missing, which skips setting the
     * flag. The method then logs at SEVERE and returns false instead of throwing. The column list
     * matches the columns that createResource reads.
     */
    @Override
    protected boolean isResourceSet( ResultSet rs )
    {
        boolean isResourceSet = false;
        try
        {
            rs.findColumn( "fk_resource_uuid" );
            rs.findColumn( "expected_book_quantity" );
            rs.findColumn( "expected_page_quantity" );
            rs.findColumn( "body_color" );
            rs.findColumn( "cover_color" );
            rs.findColumn( "page_size" );
            rs.findColumn( "yearbook_plan" );
            rs.findColumn( "cover_plan" );
            rs.findColumn( "binding" );
            rs.findColumn( "book_role" );
            rs.findColumn( "portrait_typeface" );
            rs.findColumn( "portrait_text_size" );
            rs.findColumn( "production_id" );
            rs.findColumn( "activation_code" );
            rs.findColumn( "activation_timestamp" );
            rs.findColumn( "cover_board_thickness" );
            rs.findColumn( "cover_paper_weight" );
            rs.findColumn( "book_title" );
            rs.findColumn( "brand" );
            rs.findColumn( "application_version" );
            isResourceSet = true;
        }
        catch( SQLException sql )
        {
            assert isResourceSet;
            logger.log( Level.SEVERE, "The result set is not a resource set.", sql );
        }
        return isResourceSet;
    }

    /**
     * Builds the properties from the result set's current row; the caller must already have moved
     * the cursor to a row. sequence_number and is_deleted are not read. The constructor arguments
     * are positional, so their order must match the YearbookProperties constructor.
     */
    @Override
    protected YearbookProperties createResource( ResultSet rs ) throws SQLException
    {
        if( !isResourceSet( rs ) )
            throw new IllegalArgumentException( "The result set argument does not contain yearbook properties." );
        // The handle is rebuilt from this store's dsHandle and the row's fk_resource_uuid.
        UUID uuid = getUuid( rs, "fk_resource_uuid" );
        Integer expectedBookQuantity = getInteger( rs, "expected_book_quantity" );
        Integer expectedPageQuantity = getInteger( rs, "expected_page_quantity" );
        OutputColorFormat bodyColor  = getEnum( OutputColorFormat.class, rs, "body_color" );
        OutputColorFormat coverColor = getEnum( OutputColorFormat.class, rs, "cover_color" );
        PageSize pageSize = getEnum( PageSize.class, rs, "page_size" );
        YearbookPlan yearbookPlan = getEnum( YearbookPlan.class, rs, "yearbook_plan" );
        CoverPlan coverPlan = getEnum( CoverPlan.class, rs, "cover_plan" );
        Binding binding = getEnum( Binding.class, rs, "binding" );
        BookRole bookRole = getEnum( BookRole.class, rs, "book_role" );
        ResourceHandle portraitTypeface = getResourceHandle( rs, "portrait_typeface" );
        Float portraitTextSize = getFloat( rs, "portrait_text_size" );
        Integer productionId = getInteger( rs, "production_id" );
        UUID activationCode = getUuid( rs, "activation_code" );
        Date activationTimestamp = getDate( rs, "activation_timestamp" );
        String bookTitle = getString( rs, "book_title" );
        BoardThickness coverBoardThickness = getEnum( BoardThickness.class, rs, "cover_board_thickness" );
        PaperWeight coverPaperWeight = getEnum( PaperWeight.class, rs, "cover_paper_weight" );
        Brand brand = getEnum( Brand.class, rs, "brand" );
        Integer applicationVersion = getInteger( rs, "application_version" );
        YearbookProperties properties = new YearbookProperties( new ResourceHandle( super.dsHandle, uuid ),
                                                                expectedBookQuantity,
                                                                expectedPageQuantity,
                                                                bodyColor,
                                                                coverColor,
                                                                pageSize,
                                                                yearbookPlan,
                                                                coverPlan,
                                                                binding,
                                                                bookRole,
                                                                portraitTypeface,
                                                                portraitTextSize,
                                                                productionId,
                                                                activationCode,
                                                                activationTimestamp,
                                                                bookTitle,
                                                                coverBoardThickness,
                                                                coverPaperWeight,
                                                                brand,
                                                                applicationVersion );

        return properties;
    }

    /**
     * Writes one version row. The checkpoint for this UUID and sequence is set first, then the
     * insert runs. Each row holds the full set of property values, including deleted rows.
     */
    private void insertResource( Connection connection, YearbookProperties props, int sequence, boolean isDeleted ) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            UUID uuid = props.getHandle().getUUID();
            setCheckpoint( connection, uuid, sequence );
            // 22 columns and 22 placeholders; the bind calls below must follow this column order
            // exactly.
            ps = connection.prepareStatement( "insert into yearbook_properties"
                                              + " (fk_resource_uuid, "
                                              + "sequence_number, "
                                              + "is_deleted, "
                                              + "yearbook_plan, "
                                              + "brand, "
                                              + "application_version, "
                                              + "production_id, activation_code, activation_timestamp, "
                                              + "book_role, book_title, "
                                              + "expected_book_quantity, "
                                              + "expected_page_quantity, "
                                              + "body_color, "
                                              + "page_size, portrait_typeface, portrait_text_size, "
                                              + "cover_plan, cover_color, binding, cover_board_thickness, cover_paper_weight)"
                                              + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
            // index starts at 1 because JDBC parameters are 1-based. The post-increment keeps each
            // value on its column: uuid at 1, sequence at 2, is_deleted at 3, yearbook_plan at 4,
            // and so on to cover_paper_weight at 22.
            int index = 1;
            setUuid( ps, index++, uuid );
            setInteger( ps, index++, sequence );
            setBoolean( ps, index++, isDeleted );
            setEnum( ps, index++, props.getYearbookPlan() );
            setEnum( ps, index++, props.getBrand() );
            setInteger( ps, index++, props.getApplicationVersion() );

            setInteger( ps, index++, props.getProductionId() );
            setUuid( ps, index++, props.getActivationCode() );
            setDate( ps, index++, props.getActivationTimestamp() );

            setEnum( ps, index++, props.getBookRole() );
            setString( ps, index++, props.getTitle() );

            setInteger( ps, index++, props.getExpectedBookCount() );
            setInteger( ps, index++, props.getExpectedPageCount() );

            // getBodyFormat goes to body_color and getBodySize to page_size; the getter names
            // differ from the column names.
            setEnum( ps, index++, props.getBodyFormat() );

            setEnum( ps, index++, props.getBodySize() );
            setResourceHandle( ps, index++, props.getPortraitTypeface() );
            setFloat( ps, index++, props.getPortraitTextSize() );

            setEnum( ps, index++, props.getCoverPlan() );
            // getCoverFormat fills cover_color; getCoverBoard and getCoverPaper below fill
            // cover_board_thickness and cover_paper_weight.
            setEnum( ps, index++, props.getCoverFormat() );
            setEnum( ps, index++, props.getBinding() );
            setEnum( ps, index++, props.getCoverBoard() );
            setEnum( ps, index++, props.getCoverPaper());

            ps.execute();

        }
        finally
        {
            // Runs whether the insert succeeds or throws; ps is still null if setCheckpoint or
            // prepareStatement failed.
            SQLUtil.closeQuietly( ps );
        }
    }
}
