/*
 * Stores ExportProperties resources in the export_properties table as a history of rows, each
 * keyed by resource UUID and sequence number and flagged by is_deleted. put writes sequence 0,
 * update appends the next sequence, and remove appends a copy marked deleted; all three go through
 * insertPropertiesEntry, which binds every field in one fixed column order. createResource does
 * the reverse: it reads a row by column name, and isResourceSet first checks that every expected
 * column is present. Contacts, addresses and schools are stored as strings built by the JSON
 * converter fields, and the cover imprint string array is stored as JSON array text. init adds
 * four newer columns to an existing table before any of this runs against it.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverFeature;
import com.cyrolin.dorvevo.enumerations.CoverInkColor;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTypestyle;
import com.cyrolin.dorvevo.enumerations.CurrentEventsInsert;
import com.cyrolin.dorvevo.enumerations.CustomEndsheetPlacement;
import com.cyrolin.dorvevo.enumerations.CustomInsideCoverPlacement;
import com.cyrolin.dorvevo.enumerations.DesktopSubmissionMethod;
import com.cyrolin.dorvevo.enumerations.InsertPlacement;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.PersonalizationOption;
import com.cyrolin.dorvevo.enumerations.StockAutographInsert;
import com.cyrolin.dorvevo.enumerations.StockEndsheetDesign;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.AddressConverter;
import com.cyrolin.dorvevo.serialization.json.ContactConverter;
import com.cyrolin.dorvevo.serialization.json.SchoolConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.util.SQLUtil;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dorvevo.submission.PaymentMethod;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class ExportPropertiesHandler extends AbstractTypeHandler<ExportProperties>
{
    /**
     * One logger per handler instance; it records the column additions made by init and the SEVERE
     * failure logged in isResourceSet.
     */
    private final Logger logger = Logger.getLogger(ExportPropertiesHandler.class.getName());

    public ExportPropertiesHandler(DataStoreHandle dsHandle)
    {
        // Passes the data table, a view name and a checkpoint table name to the superclass.
        // INSERT_PROPERTIES_ENTRY also names export_properties directly, so renaming the table
        // means changing both places.
        super(dsHandle, "export_properties", "export_properties_view", "export_properties_checkpoints");
    }

    @Override
    protected void init(Connection connection)
        throws SQLException
    {
        // Adds any of these columns the existing table does not have yet.
        DatabaseMetaData metadata = connection.getMetaData();
        Statement alter = null;
        // One Statement serves all four column checks. The finally block closes it even when an
        // ALTER throws, and the SQLException still reaches the caller.
        try {
            alter = connection.createStatement();
            // Each check alters the table only when its column is missing, so calling init again
            // on an upgraded table issues no ALTER.
            createPaymentMethodProperty(metadata, alter);
            createPurchaseOrderNumberProperty(metadata, alter);
            createApplicationProperty(metadata, alter);
            createApplicationVersionProperty(metadata, alter);
        }
        finally {
            SQLUtil.closeQuietly(alter);
        }
    }

    /**
     * Adds payment_method as a blob column when the table exists but lacks it. If getTables finds
     * no export_properties table, nothing is altered here.
     */
    private void createPaymentMethodProperty(DatabaseMetaData metadata, Statement statement)
        throws SQLException
    {
        ResultSet tables = null;
        ResultSet columns = null;
        try {
            tables = metadata.getTables(null, null,"export_properties",null);
            if (tables.next()) {
                // In JDBC name patterns the underscore matches any single character. A column
                // whose name differs from payment_method only at that position would therefore
                // also count as present.
                columns = metadata.getColumns(null,null,"export_properties","payment_method");
                // An empty column result means the column is absent, and only then is the ALTER
                // issued.
                if (!columns.next()) {
                    logger.warning("Payment method column does not exist.");
                    statement.execute("alter table export_properties add column payment_method blob");
                    logger.info("Payment method column has been created.");
                }
            }
        }
        finally {
            SQLUtil.closeQuietly(columns);
            SQLUtil.closeQuietly(tables);
        }
    }

    /**
     * Same check-then-alter steps as createPaymentMethodProperty, here for purchase_order_number.
     * The column is a blob, but createResource reads it back through getString.
     */
    private void createPurchaseOrderNumberProperty(DatabaseMetaData metadata, Statement statement)
        throws SQLException
    {
        ResultSet tables = null;
        ResultSet columns = null;
        try {
            tables = metadata.getTables(null, null,"export_properties",null);
            if (tables.next()) {
                columns = metadata.getColumns(null,null,"export_properties","purchase_order_number");
                if (!columns.next()) {
                    logger.warning("Purchase order number column does not exist.");
                    statement.execute("alter table export_properties add column purchase_order_number blob");
                    logger.info("Purchase order number column has been created.");
                }
            }
        }
        finally {
            SQLUtil.closeQuietly(columns);
            SQLUtil.closeQuietly(tables);
        }
    }

    /**
     * Same steps for the application column, which createResource reads as a Brand enum.
     */
    private void createApplicationProperty(DatabaseMetaData metadata, Statement statement)
        throws SQLException
    {
        ResultSet tables = null;
        ResultSet columns = null;
        try {
            tables = metadata.getTables(null, null,"export_properties",null);
            if (tables.next()) {
                columns = metadata.getColumns(null,null,"export_properties","application");
                if (!columns.next()) {
                    logger.warning("Application column does not exist.");
                    statement.execute("alter table export_properties add column application blob");
                    logger.info("Application column has been created.");
                }
            }
        }
        finally {
            SQLUtil.closeQuietly(columns);
            SQLUtil.closeQuietly(tables);
        }
    }

    /**
     * Same steps for application_version, which createResource reads as a plain string.
     */
    private void createApplicationVersionProperty(DatabaseMetaData metadata, Statement statement)
        throws SQLException
    {
        ResultSet tables = null;
        ResultSet columns = null;
        try {
            tables = metadata.getTables(null, null,"export_properties",null);
            if (tables.next()) {
                columns = metadata.getColumns(null,null,"export_properties","application_version");
                if (!columns.next()) {
                    logger.warning("Application version column does not exist.");
                    statement.execute("alter table export_properties add column application_version blob");
                    logger.info("Application version column has been created.");
                }
            }
        }
        finally {
            SQLUtil.closeQuietly(columns);
            SQLUtil.closeQuietly(tables);
        }
    }

    @Override
    protected ExportProperties createResource(ResultSet rs)
        throws SQLException
    {
        // This guard turns a result set lacking any expected column into an
        // IllegalArgumentException. isResourceSet logs the underlying SQLException before
        // returning false.
        if (!isResourceSet(rs)) {
            throw new IllegalArgumentException("The result set does not contain export properties.");
        }
        // Each value is read by column name, so the order of these reads does not matter. The
        // constructor call below is positional, though, and must follow ExportProperties'
        // parameter order exactly.
        UUID uuid = getUuid(rs,"fk_resource_uuid");
        Date created = getDate(rs,"created");
        Contact submitter = getContact(rs,"submitter");
        Date submitted = getDate(rs,"submitted");
        String specialInstructions = getString(rs,"special_instructions");
        Integer productionId = getInteger(rs,"production_id");
        BookSection bookSection = getEnum(BookSection.class,rs,"book_section");
        Brand application = getEnum(Brand.class,rs,"application");
        String applicationVersion = getString(rs,"application_version");
        YearbookPlan yearbookPlan = getEnum(YearbookPlan.class,rs,"yearbook_plan");
        OutputColorFormat bodyColorFormat = getEnum(OutputColorFormat.class,rs,"body_color_format");
        PageSize pageSize = getEnum(PageSize.class,rs,"page_size");
        Integer numberOfPages = getInteger(rs,"number_of_pages");
        CoverPlan coverPlan = getEnum(CoverPlan.class,rs,"cover_plan");
        OutputColorFormat coverCoverFormat = getEnum(OutputColorFormat.class,rs,"cover_color_format");
        Binding binding = getEnum(Binding.class,rs,"binding");
        BoardThickness coverBoardThickness = getEnum(BoardThickness.class,rs,"cover_board_thickness");
        PaperWeight coverPaperWeight = getEnum(PaperWeight.class,rs,"cover_paper_weight");
        String coverColor = getString(rs,"cover_color");
        Boolean coverBleeds = getBoolean(rs,"cover_bleeds");
        String stockCoverDesign = getString(rs,"stock_cover_design");
        // stock_cover_imprint holds JSON array text, which getStringArray decodes into a String[].
        // A SQL NULL stays null.
        String[] stockCoverImprint = getStringArray(rs,"stock_cover_imprint");
        CoverInkColor stockColorImprintColor = getEnum(CoverInkColor.class,rs,"stock_cover_imprint_color");
        CoverFeature coverFeature = getEnum(CoverFeature.class,rs,"cover_feature");
        CustomInsideCoverPlacement customInsideCoverPlacement = getEnum(CustomInsideCoverPlacement.class,rs,"custom_inside_cover_placement");
        OutputColorFormat customInsideCoverFormat = getEnum(OutputColorFormat.class,rs,"custom_inside_cover_color_format");
        CustomEndsheetPlacement customEndsheetPlacement = getEnum(CustomEndsheetPlacement.class,rs,"custom_endsheet_placement");
        OutputColorFormat customEndsheetFormat = getEnum(OutputColorFormat.class,rs,"custom_endsheet_color_format");
        StockEndsheetDesign stockEndsheetDesign = getEnum(StockEndsheetDesign.class,rs,"stock_endsheet_design");
        String spineText = getString(rs,"spine_text");
        String spineTypestyle = getString(rs,"spine_typestyle");
        PersonalizationOption personalizationOption = getEnum(PersonalizationOption.class,rs,"personalization_option");
        Integer personalizationNames = getInteger(rs,"personalization_names");
        CoverInkColor personalizationColor = getEnum(CoverInkColor.class,rs,"personalization_color");
        CoverTypestyle personalizationTypestyle = getEnum(CoverTypestyle.class,rs,"personalization_typestyle");
        Boolean sendProof = getBoolean(rs,"send_proof");
        // The proof contact is read into the variable named contact and passed in the
        // proof-contact position of the constructor.
        Contact contact = getContact(rs,"proof_contact");
        Address proofShippingAddress = getAddress(rs,"proof_shipping_address");
        Integer numberOfBooks = getInteger(rs,"number_of_books");
        Contact deliveryContact = getContact(rs,"delivery_contact");
        Address deliveryAddress = getAddress(rs,"delivery_address");
        Date desiredDeliveryDate = getDate(rs,"desired_delivery_date");
        School school = getSchool(rs,"school");
        Contact primaryContact = getContact(rs,"primary_contact");
        Contact secondaryContact = getContact(rs,"secondary_contact");
        StockAutographInsert stockAutographInsert = getEnum(StockAutographInsert.class,rs,"stock_autograph_insert");
        InsertPlacement stockAutographInsertPlacement = getEnum(InsertPlacement.class,rs,"stock_autograph_insert_placement");
        CurrentEventsInsert currentEventsInsert = getEnum(CurrentEventsInsert.class,rs,"current_events_insert");
        InsertPlacement currentEventsInsertPlacement = getEnum(InsertPlacement.class,rs,"current_events_insert_placement");
        DesktopSubmissionMethod desktopSubmissionMethod = getEnum(DesktopSubmissionMethod.class,rs,"desktop_submission_method");
        Boolean returnMediaByMail = getBoolean(rs,"return_media_by_mail");
        Boolean mediaMailerEnclosed = getBoolean(rs,"media_mailer_enclosed");
        // payment_method and purchase_order_number may be NULL in rows that existed before init
        // added these columns, so these two values come back null for such rows.
        PaymentMethod paymentMethod = getEnum(PaymentMethod.class,rs,"payment_method");
        String purchaseOrderNumber = getString(rs,"purchase_order_number");
        // Builds a fresh ResourceHandle from this handler's dsHandle and the row's
        // fk_resource_uuid. sequence_number and is_deleted are not read, so which version of a
        // resource this returns depends on the row the caller positioned rs on.
        return new ExportProperties(
            new ResourceHandle(dsHandle, uuid), created, submitter, submitted, specialInstructions, productionId,
            bookSection, application, applicationVersion, yearbookPlan, bodyColorFormat, pageSize, numberOfPages, coverPlan,
            coverCoverFormat, binding, coverBoardThickness, coverPaperWeight, coverColor, coverBleeds, stockCoverDesign,
            stockCoverImprint, stockColorImprintColor, coverFeature, customInsideCoverPlacement, customInsideCoverFormat,
            customEndsheetPlacement, customEndsheetFormat, stockEndsheetDesign, spineText, spineTypestyle, personalizationOption,
            personalizationNames, personalizationColor, personalizationTypestyle, sendProof, contact, proofShippingAddress,
            numberOfBooks, deliveryContact, deliveryAddress, desiredDeliveryDate, school, primaryContact, secondaryContact,
            stockAutographInsert, stockAutographInsertPlacement, currentEventsInsert, currentEventsInsertPlacement,
            desktopSubmissionMethod, returnMediaByMail, mediaMailerEnclosed, paymentMethod, purchaseOrderNumber
        );
    }

    /**
     * These converters are shared by every read and write made through this handler instance. The
     * school converter gets its own AddressConverter rather than the addresses field.
     */
    private ContactConverter contacts = new ContactConverter();
    private AddressConverter addresses = new AddressConverter();
    private SchoolConverter schools = new SchoolConverter(new AddressConverter());

    /**
     * Returns null for a SQL NULL column. Otherwise the text is parsed by contacts.buildObject, so
     * a malformed value fails inside the converter, not here.
     */
    private Contact getContact(ResultSet rs, String columnName)
        throws SQLException
    {
        String contactString = getString(rs,columnName);
        Contact contact = null;
        if (contactString != null) {
            contact = contacts.buildObject(contactString);
        }
        return contact;
    }

    /**
     * The contact is passed to buildString as given, and the resulting string is bound through
     * setString. getContact reverses this on read.
     */
    private void setContact(PreparedStatement ps, int parameterIndex, Contact value)
        throws SQLException
    {
        setString(ps,parameterIndex,contacts.buildString(value));
    }

    /**
     * Same null-preserving pattern as getContact, using the address converter.
     */
    private Address getAddress(ResultSet rs, String columnName)
        throws SQLException
    {
        Address address = null;
        String column = getString(rs,columnName);
        if (column != null) {
            address = addresses.buildObject(column);
        }
        return address;
    }

    /**
     * Stores the address converter's string form of the value. getAddress parses it back.
     */
    private void setAddress(PreparedStatement ps, int parameterIndex, Address value)
        throws SQLException
    {
        setString(ps,parameterIndex,addresses.buildString(value));
    }

    /**
     * Same null-preserving pattern, using the school converter, which carries its own address
     * converter for the nested address.
     */
    private School getSchool(ResultSet rs, String columnName)
        throws SQLException
    {
        School school = null;
        String column = getString(rs,columnName);
        if (column != null) {
            school = schools.buildObject(column);
        }
        return school;
    }

    /**
     * Stores the school converter's string form. getSchool reads it back.
     */
    private void setSchool(PreparedStatement ps, int parameterIndex, School value)
        throws SQLException
    {
        setString(ps,parameterIndex,schools.buildString(value));
    }

    /**
     * Decodes JSON array text into a String[]. For example, ["A","B"] gives a two-element array
     * {"A","B"}, [] gives a zero-length array, and a SQL NULL gives null.
     */
    private String[] getStringArray(ResultSet rs, String columnName)
        throws SQLException
    {
        String[] array = null;
        String column = rs.getString(columnName);
        if (column != null) {
            try {
                // If the column holds valid JSON that is not an array, such as an object, this
                // cast throws ClassCastException instead of the IllegalArgumentException below.
                JSONArray jsonArray = (JSONArray)JSONValue.parseWithException(column);
                array = new String[jsonArray.size()];
                for (int i=0; i<array.length; i++) {
                    // Each element is cast to String. A number inside the array throws
                    // ClassCastException, while a JSON null becomes a null entry.
                    array[i] = (String)jsonArray.get(i);
                }
            }
            catch (ParseException e) {
                // Unparseable text is wrapped with the column name so the failing column can be
                // identified.
                throw new IllegalArgumentException("Invalid data in column " + columnName,e);
            }
        }
        return array;
    }

    /**
     * Inverse of getStringArray. For example, {"A","B"} is bound as the text ["A","B"], and a null
     * array binds null instead of an empty array.
     */
    private void setStringArray(PreparedStatement ps, int parameterIndex, String[] value)
        throws SQLException
    {
        String serialized = null;
        if (value != null) {
            JSONArray array = new JSONArray();
            for (int i=0; i<value.length; i++) {
                // Adding at index i in loop order keeps the array positions, so the text reads
                // back in the same order.
                array.add(i,value[i]);
            }
            serialized = array.toJSONString();
        }
        setString(ps,parameterIndex,serialized);
    }

    /**
     * Probes every label that createResource reads. A row from a table or view missing any of them
     * is rejected before any value is read.
     */
    @Override
    protected boolean isResourceSet(ResultSet rs)
    {
        boolean isResourceSet = false;
        try {
            // findColumn throws SQLException for an unknown label, so the first missing column
            // ends the probe and later labels are not checked.
            rs.findColumn("fk_resource_uuid");
            rs.findColumn("created");
            rs.findColumn("submitter");
            rs.findColumn("submitted");
            rs.findColumn("special_instructions");
            rs.findColumn("production_id");
            rs.findColumn("book_section");
            rs.findColumn("application");
            rs.findColumn("application_version");
            rs.findColumn("yearbook_plan");
            rs.findColumn("body_color_format");
            rs.findColumn("page_size");
            rs.findColumn("number_of_pages");
            rs.findColumn("cover_plan");
            rs.findColumn("cover_color_format");
            rs.findColumn("binding");
            rs.findColumn("cover_board_thickness");
            rs.findColumn("cover_paper_weight");
            rs.findColumn("cover_color");
            rs.findColumn("cover_bleeds");
            rs.findColumn("stock_cover_design");
            rs.findColumn("stock_cover_imprint");
            rs.findColumn("stock_cover_imprint_color");
            rs.findColumn("cover_feature");
            rs.findColumn("custom_inside_cover_placement");
            rs.findColumn("custom_inside_cover_color_format");
            rs.findColumn("custom_endsheet_placement");
            rs.findColumn("custom_endsheet_color_format");
            rs.findColumn("stock_endsheet_design");
            rs.findColumn("spine_text");
            rs.findColumn("spine_typestyle");
            rs.findColumn("personalization_option");
            rs.findColumn("personalization_names");
            rs.findColumn("personalization_color");
            rs.findColumn("personalization_typestyle");
            rs.findColumn("send_proof");
            rs.findColumn("proof_contact");
            rs.findColumn("proof_shipping_address");
            rs.findColumn("number_of_books");
            rs.findColumn("delivery_contact");
            rs.findColumn("delivery_address");
            rs.findColumn("desired_delivery_date");
            rs.findColumn("school");
            rs.findColumn("primary_contact");
            rs.findColumn("secondary_contact");
            rs.findColumn("stock_autograph_insert");
            rs.findColumn("stock_autograph_insert_placement");
            rs.findColumn("current_events_insert");
            rs.findColumn("current_events_insert_placement");
            rs.findColumn("desktop_submission_method");
            rs.findColumn("return_media_by_mail");
            rs.findColumn("media_mailer_enclosed");
            rs.findColumn("payment_method");
            rs.findColumn("purchase_order_number");
            // Reached only after every findColumn call succeeds.
            isResourceSet = true;
        }
        catch (SQLException sql) {
            assert(isResourceSet);
            // The failure is logged at SEVERE and swallowed, so callers see only the false return
            // value.
            logger.log(Level.SEVERE,"The result set is not a resource set.",sql);
        }
        return isResourceSet;
    }

    public int count(Connection connection, Map<String, Object> properties)
        throws SQLException
    {
        return 0;
    }

    public List<ExportProperties> list(Connection connection, Map<String, Object> properties)
        throws SQLException
    {
        return new LinkedList<ExportProperties>();
    }

    public List<ExportProperties> listChildren(Connection connection, ResourceHandle parent)
        throws SQLException
    {
        return new LinkedList<ExportProperties>();
    }

    public List<ExportProperties> listParents(Connection connection, ResourceHandle child)
        throws SQLException
    {
        return new LinkedList<ExportProperties>();
    }

    /**
     * Writes sequence 0 only when getMaxSequenceNumber returns -1 for this UUID. For a resource
     * that already has rows, put writes nothing, and changes must go through update.
     */
    public void put(Connection connection, ExportProperties resource)
        throws SQLException
    {
        int sequence = getMaxSequenceNumber(connection,resource.getHandle().getUUID());
        if (sequence == -1) {
            insertPropertiesEntry(connection,resource,0,false);
        }
    }

    /**
     * Appends the resource as a new row marked is_deleted, one past the highest sequence. For
     * example, with rows 0 to 2 present it writes row 3 and returns true. With no rows it writes
     * nothing and returns false.
     */
    public boolean remove(Connection connection, ExportProperties resource)
        throws SQLException
    {
        boolean removed = false;
        int sequence = getMaxSequenceNumber(connection,resource.getHandle().getUUID());
        if (sequence != -1) {
            insertPropertiesEntry(connection,resource,sequence + 1,true);
            removed = true;
        }
        return removed;
    }

    /**
     * Writes only for a resource that is not deleted and already has rows. For example, with a
     * highest sequence of 4 the new version gets 5, and a deleted or unknown UUID is left
     * untouched.
     */
    public void update(Connection connection, ExportProperties resource)
        throws SQLException
    {
        UUID resourceId = resource.getHandle().getUUID();
        if (!isDeleted(connection,resourceId)) {
            int sequence = getMaxSequenceNumber(connection,resourceId);
            if (sequence != -1) {
                insertPropertiesEntry(connection,resource,sequence + 1,false);
            }
        }
    }

    /**
     * Compares class objects for equality, so a subclass of ExportProperties is not handled.
     */
    public boolean wouldHandle(Class<?> klass)
    {
        return ExportProperties.class.equals(klass);
    }

    /**
     * The column list has 56 names and the values clause has 56 placeholders: four rows of ten,
     * then seven, then nine. insertPropertiesEntry binds them by position, so adding a column
     * means adding a placeholder and a setter call at the same position.
     */
    private static final String INSERT_PROPERTIES_ENTRY =
        "insert into export_properties (fk_resource_uuid,sequence_number,is_deleted,created," +
            "submitter,submitted,special_instructions,production_id,book_section,application,application_version," +
            "yearbook_plan,body_color_format,page_size,number_of_pages," +
            "cover_plan,cover_color_format,binding,cover_board_thickness,cover_paper_weight,cover_color,cover_bleeds," +
            "stock_cover_design,stock_cover_imprint,stock_cover_imprint_color," +
            "cover_feature,custom_inside_cover_placement,custom_inside_cover_color_format,custom_endsheet_placement,custom_endsheet_color_format,stock_endsheet_design," +
            "spine_text,spine_typestyle," +
            "personalization_option,personalization_names,personalization_color,personalization_typestyle," +
            "send_proof,proof_contact,proof_shipping_address," +
            "number_of_books,delivery_contact,delivery_address,desired_delivery_date," +
            "school,primary_contact,secondary_contact " +
            ",stock_autograph_insert,stock_autograph_insert_placement,current_events_insert,current_events_insert_placement,desktop_submission_method,return_media_by_mail,media_mailer_enclosed," +
            "payment_method,purchase_order_number" +
        ") values (" +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?" +
            ", ?, ?, ?, ?, ?, ?, ?, ?, ?" +
        ")";
    /**
     * Binds the UUID, the given sequence and the is_deleted flag, then every property in the
     * column order of INSERT_PROPERTIES_ENTRY. put, update and remove differ only in the sequence
     * and flag they pass.
     */
    private void insertPropertiesEntry(Connection connection, ExportProperties props, int sequence, boolean isDeleted)
        throws SQLException
    {
        PreparedStatement ps = null;
        try {
            UUID uuid = props.getHandle().getUUID();
            // setCheckpoint is called on the same connection with the same UUID and sequence
            // before the insert. An exception there means the insert is never prepared.
            setCheckpoint(connection,uuid,sequence);
            ps = connection.prepareStatement(INSERT_PROPERTIES_ENTRY);
            // JDBC parameters start at 1, and each setter advances the index. The UUID goes to 1,
            // sequence to 2, is_deleted to 3, created to 4, and so on up to purchase_order_number
            // at 56.
            int parameterIndex = 1;
            setUuid(ps,parameterIndex++,uuid);
            setInteger(ps,parameterIndex++,sequence);
            setBoolean(ps,parameterIndex++,isDeleted);
            setDate(ps,parameterIndex++,props.getCreated());
            setContact(ps,parameterIndex++,props.getSubmitter());
            setDate(ps,parameterIndex++,props.getSubmitted());
            setString(ps,parameterIndex++,props.getSpecialInstructions());
            setInteger(ps,parameterIndex++,props.getProductionId());
            setEnum(ps,parameterIndex++,props.getBookSection());
            setEnum(ps,parameterIndex++,props.getApplication());
            setString(ps,parameterIndex++,props.getApplicationVersion());
            setEnum(ps,parameterIndex++,props.getYearbookPlan());
            setEnum(ps,parameterIndex++,props.getBodyColorFormat());
            setEnum(ps,parameterIndex++,props.getPageSize());
            setInteger(ps,parameterIndex++,props.getNumberOfPages());
            setEnum(ps,parameterIndex++,props.getCoverPlan());
            setEnum(ps,parameterIndex++,props.getCoverColorFormat());
            setEnum(ps,parameterIndex++,props.getBinding());
            setEnum(ps,parameterIndex++,props.getCoverBoardThickness());
            setEnum(ps,parameterIndex++,props.getCoverPaperWeight());
            setString(ps,parameterIndex++,props.getCoverColor());
            setBoolean(ps,parameterIndex++,props.getCoverBleeds());
            setString(ps,parameterIndex++,props.getStockCoverDesign());
            // The imprint array is stored as JSON array text through setStringArray, matching
            // getStringArray on read.
            setStringArray(ps,parameterIndex++,props.getStockCoverImprint());
            setEnum(ps,parameterIndex++,props.getStockCoverImprintColor());
            setEnum(ps,parameterIndex++,props.getCoverFeature());
            setEnum(ps,parameterIndex++,props.getCustomInsideCoverPlacement());
            setEnum(ps,parameterIndex++,props.getCustomInsideCoverColorFormat());
            setEnum(ps,parameterIndex++,props.getCustomEndsheetPlacement());
            setEnum(ps,parameterIndex++,props.getCustomEndsheetColorFormat());
            setEnum(ps,parameterIndex++,props.getStockEndsheetDesign());
            setString(ps,parameterIndex++,props.getSpineText());
            setString(ps,parameterIndex++,props.getSpineTypestyle());
            setEnum(ps,parameterIndex++,props.getPersonalizationOption());
            setInteger(ps,parameterIndex++,props.getPersonalizationNames());
            setEnum(ps,parameterIndex++,props.getPersonalizationColor());
            setEnum(ps,parameterIndex++,props.getPersonalizationTypestyle());
            setBoolean(ps,parameterIndex++,props.getSendProof());
            // The proof contact and proof shipping address fill the proof_contact and
            // proof_shipping_address positions, in that order.
            setContact(ps,parameterIndex++,props.getProofContact());
            setAddress(ps,parameterIndex++,props.getProofShippingAddress());
            setInteger(ps,parameterIndex++,props.getNumberOfBooks());
            setContact(ps,parameterIndex++,props.getDeliveryContact());
            setAddress(ps,parameterIndex++,props.getDeliveryAddress());
            setDate(ps,parameterIndex++,props.getDesiredDeliveryDate());
            setSchool(ps,parameterIndex++,props.getSchool());
            setContact(ps,parameterIndex++,props.getPrimaryContact());
            setContact(ps,parameterIndex++,props.getSecondaryContact());
            // The insert, autograph and media fields fill the seven columns that follow
            // secondary_contact in the column list.
            setEnum(ps,parameterIndex++, props.getStockAutographInsert());
            setEnum(ps,parameterIndex++, props.getStockAutographInsertPlacement());
            setEnum(ps,parameterIndex++, props.getCurrentEventsInsert());
            setEnum(ps,parameterIndex++, props.getCurrentEventsInsertPlacement());
            setEnum(ps,parameterIndex++, props.getDesktopSubmissionMethod());
            setBoolean(ps,parameterIndex++, props.getReturnMediaByMail());
            setBoolean(ps,parameterIndex++, props.getMediaMailerEnclosed());
            // These last two values fill columns that init may have added to an older table. The
            // insert fails if those columns are missing.
            setEnum(ps,parameterIndex++,props.getPaymentMethod());
            setString(ps,parameterIndex++,props.getPurchaseOrderNumber());

            // Runs the single insert. The finally block closes the statement whether execute
            // succeeds or throws.
            ps.execute();
        }
        finally {
            SQLUtil.closeQuietly(ps);
        }
    }
}
