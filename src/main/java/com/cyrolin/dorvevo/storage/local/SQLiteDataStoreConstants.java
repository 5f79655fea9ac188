/*
 * Holds the SQLite DDL strings and a shared date format for the local data store. Most resource
 * kinds get three objects: a table keyed by (fk_resource_uuid, sequence_number) with an is_deleted
 * flag, a view that keeps only the latest row per key, and a checkpoint table. Each view
 * left-joins the table to itself on the same key with a higher sequence_number and keeps rows
 * where no higher one exists. For rows 0, 1 and 2 of one resource, rows 0 and 1 find a match and
 * are dropped, so only row 2 appears. Handlers insert new rows instead of updating, and the views
 * expose the current state.
 */
package com.cyrolin.dorvevo.storage.local;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Constant values that crop up a lot in dealing with {@link SQLiteDataStore}
 * instances.
 *
 */
public class SQLiteDataStoreConstants {
    
    /**
     * The {@link DateFormat} instance used to generate columns in the SQLite
     * database representing dates.
     */
    public static final DateFormat COLUMN_DATE_FORMAT = 
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    
    // Handle constants
    
    /**
     * The SQL query fragment defining the "handle" table.
     */
    public static final String HANDLE_TABLE_DEFINITION =
            "create table handle (uuid blob not null,"
                    + "timestamp integer not null,"
                    + "name blob not null)";
    
    /**
     * The SQL query fragment defining the "statistics" table.
     */
    public static final String STATISTICS_TABLE_DEFINITION =
            "create table statistics (created blob,"
                    + "created_by_version blob,"
                    + "created_by_os blob,"
                    + "last_saved blob,"
                    + "last_saved_by_version blob,"
                    + "last_saved_by_os blob)";
    
    /**
     * The SQL query fragment defining the "export_timestamp" table.
     */
    public static final String EXPORT_TIMESTAMP_DEFINITION =
            "create table export_timestamp (exported blob)";
    
    /**
     * The SQL query fragment defining the "session" table.
     */
    public static final String SESSION_TABLE_DEFINITION =
            "create table session (uuid blob not null primary key)";
    
    
    // Resource constants
    
    /**
     * The SQL query fragment defining the "resources" table.
     */
    public static final String RESOURCES_TABLE_DEFINITION =
            "create table resources (uuid blob not null primary key)";
    
    // Resource Relation constants
    
    /**
     * The SQL query fragment defining the "resource_relations" table.
     */
    public static final String RESOURCE_RELATIONS_TABLE_DEFINITION =
            "create table resource_relations (fk_parent_uuid blob not null,"
            + "fk_child_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "primary key (fk_parent_uuid, fk_child_uuid, sequence_number))";
    /**
     * The SQL query fragment defining the "resource_relations_view" view.
     */
    public static final String RESOURCE_RELATIONS_VIEW_DEFINITION = 
            "create view resource_relations_view as"
            + " select rr1.fk_parent_uuid, rr1.fk_child_uuid,"
            + " rr1.sequence_number, rr1.is_deleted "
            + "from resource_relations as rr1"
            + " left outer join resource_relations as rr2"
            + " on rr1.fk_parent_uuid = rr2.fk_parent_uuid"
            + " and rr1.fk_child_uuid = rr2.fk_child_uuid"
            + " and rr1.sequence_number < rr2.sequence_number"
            + " where rr2.sequence_number is null";
    /**
     * The SQL query fragment defining the "resource_relation_checkpoints" table.
     */
    public static final String RESOURCE_RELATION_CHECKPOINTS_TABLE_DEFINITION =
            "create table resource_relation_checkpoints (fk_parent_uuid blob not null,"
            + "fk_child_uuid blob not null,"
            + "fk_sequence_number integer not null,"
            + "primary key (fk_parent_uuid, fk_child_uuid, fk_sequence_number))";
    
    // Attachment Relation/blob constants
    
    /**
     * The SQL query fragment defining the "attachment_relations" table.
     */
    public static final String ATTACHMENT_RELATIONS_TABLE_DEFINITION =
            "create table attachment_relations (fk_resource_uuid blob not null,"
            + "key blob not null,"
            + "sequence_number integer not null,"
            + "checksum blob,"
            + "is_deleted text not null,"
            + "primary key (fk_resource_uuid, key, sequence_number))";
    /**
     * The SQL query fragment defining the "attachment_relations_view" view.
     */
    public static final String ATTACHMENT_RELATIONS_VIEW_DEFINITION = 
            "create view attachment_relations_view as"
            + " select ar1.fk_resource_uuid, ar1.key, ar1.sequence_number,"
            + " ar1.checksum, ar1.is_deleted from attachment_relations as ar1"
            + " left outer join attachment_relations as ar2"
            + " on ar1.fk_resource_uuid = ar2.fk_resource_uuid and"
            + " ar1.key = ar2.key and ar1.sequence_number < ar2.sequence_number"
            + " where ar2.sequence_number is null";
    /**
     * The SQL query fragment defining the "attachment_relation_checkpoints" table.
     */
    public static final String ATTACHMENT_RELATION_CHECKPOINTS_TABLE_DEFINITION =
            "create table attachment_relation_checkpoints (fk_resource_uuid blob not null,"
            + "fk_key not null,"
            + "fk_sequence_number not null,"
            + "primary key (fk_resource_uuid, fk_key))";
    /**
     * The SQL query fragment defining the "attachment_blobs" table.
     */
    public static final String ATTACHMENT_BLOBS_TABLE_DEFINITION =
            "create table attachment_blobs (fk_resource_uuid blob not null,"
            + "fk_key not null,"
            + "fk_sequence_number not null,"
            + "data blob not null,"
            + "primary key (fk_resource_uuid, fk_key, fk_sequence_number))";
    
    // Category constants
    
    /**
     * The SQL query fragment defining the "categories" table.
     */
    public static final String CATEGORIES_TABLE_DEFINITION =
            "create table categories (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "name blob not null,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL fragment defining the "categories_view" view.
     */
    public static final String CATEGORIES_VIEW_DEFINITION = 
            "create view categories_view as"
            + " select c1.fk_resource_uuid, c1.sequence_number,"
            + " c1.is_deleted, c1.name from categories as c1"
            + " left outer join categories as c2"
            + " on c1.fk_resource_uuid = c2.fk_resource_uuid and"
            + " c1.sequence_number < c2.sequence_number"
            + " where c2.sequence_number is null";
    /**
     * The SQL fragment defining the "category_checkpoints" table.
     */
    public static final String CATEGORY_CHECKPOINTS_TABLE_DEFINITION =
            "create table category_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // Cover constants
    
    /**
     * The SQL query fragment defining the "covers" table.
     */
    public static final String COVERS_TABLE_DEFINITION =
            "create table covers (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "contents blob not null,"
            + "guides blob not null,"
            + "background blob,"
            + "interior_size blob not null,"
            + "template blob not null,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL fragment defining the "covers_view" view.
     */
    public static final String COVERS_VIEW_DEFINITION =
            "create view covers_view as"
            + " select c1.fk_resource_uuid, c1.sequence_number"
            + ", c1.is_deleted, c1.contents"
            + ", c1.guides, c1.background"
            + ", c1.interior_size, c1.template"
            + " from covers as c1"
            + " left outer join covers as c2"
            + " on c1.fk_resource_uuid = c2.fk_resource_uuid and"
            + " c1.sequence_number < c2.sequence_number"
            + " where c2.sequence_number is null";
    /**
     * The SQL query fragment defining the "cover_checkpoints" table.
     */
    public static final String COVER_CHECKPOINTS_TABLE_DEFINITION =
            "create table cover_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // Export properties constants
    
    /**
     * The SQL query fragment defining the "export_properties" table.
     */
    public static final String EXPORT_PROPERTIES_TABLE_DEFINITION =
            "create table export_properties (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "created blob,"
            + "submitter blob,"
            + "submitted blob,"
            + "special_instructions blob,"
            + "production_id integer,"
            + "book_section blob,"
            + "application blob,"
            + "application_version,"
            + "yearbook_plan blob,"
            + "body_color_format blob,"
            + "page_size blob,"
            + "number_of_pages integer,"
            + "cover_plan blob,"
            + "cover_color_format blob,"
            + "binding blob,"
            + "cover_board_thickness blob,"
            + "cover_paper_weight blob,"
            + "cover_color blob,"
            + "cover_bleeds integer,"
            + "stock_cover_design blob,"
            + "stock_cover_imprint blob,"
            + "stock_cover_imprint_color blob,"
            + "cover_feature blob,"
            + "custom_inside_cover_placement blob,"
            + "custom_inside_cover_color_format blob,"
            + "custom_endsheet_placement blob,"
            + "custom_endsheet_color_format blob,"
            + "stock_endsheet_design blob,"
            + "spine_text blob,"
            + "spine_typestyle blob,"
            + "personalization_option blob,"
            + "personalization_names integer,"
            + "personalization_color blob,"
            + "personalization_typestyle blob,"
            + "send_proof integer,"
            + "proof_contact blob,"
            + "proof_shipping_address blob,"
            + "number_of_books integer,"
            + "delivery_contact blob,"
            + "delivery_address blob,"
            + "desired_delivery_date blob,"
            + "school blob,"
            + "primary_contact blob,"
            + "secondary_contact  blob,"
            + "stock_autograph_insert blob,"
            + "stock_autograph_insert_placement blob,"
            + "current_events_insert blob,"
            + "current_events_insert_placement blob,"
            + "desktop_submission_method blob,"
            + "return_media_by_mail integer,"
            + "media_mailer_enclosed integer,"
            + "payment_method blob,"
            + "purchase_order_number blob,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL fragment defining the "export_properties_view" view.
     */
    public static final String EXPORT_PROPERTIES_VIEW_DEFINITION =
            "create view export_properties_view as"
            + " select ep1.* from export_properties as ep1"
            + " left outer join export_properties as ep2"
            + " on ep1.fk_resource_uuid = ep2.fk_resource_uuid"
            + " and ep1.sequence_number < ep2.sequence_number"
            + " where ep2.sequence_number is null";
    /**
     * The SQL query fragment defining the "export_properties_checkpoints" table.
     */
    public static final String EXPORT_PROPERTIES_CHECKPOINTS_TABLE_DEFINITION =
            "create table export_properties_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // Page constants
    
    /**
     * The SQL query fragment defining the "pages" table.
     */
    public static final String PAGES_TABLE_DEFINITION =
            "create table pages (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "contents blob not null,"
            + "guides blob not null,"
            + "number integer not null,"
            + "size blob not null,"
            + "background blob,"
            + "handle blob,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL query fragment defining the "pages" table view.
     */
    public static final String PAGES_VIEW_DEFINITION = 
            "create view pages_view as "
            + "select p1.fk_resource_uuid, p1.sequence_number, p1.contents"
            + ", p1.guides,p1.number, p1.size, p1.background"
            + ", p1.handle, p1.is_deleted from "
            + "pages as p1 left outer join pages as p2 on "
            + "p1.fk_resource_uuid = p2.fk_resource_uuid "
            + "and p1.sequence_number < p2.sequence_number "
            + "where p2.sequence_number is null";
    /**
     * The SQL query fragment defining the "page_checkpoints" table.
     */
    public static final String PAGE_CHECKPOINTS_TABLE_DEFINITION =
            "create table page_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // Person constants
    
    /**
     * The SQL query fragment defining the "people" table.
     */
    public static final String PEOPLE_TABLE_DEFINITION =
            "create table people (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "title blob,"
            + "first_name blob,"
            + "last_name blob,"
            + "grade blob,"
            + "homeroom blob,"
            + "role blob not null,"
            + "picture_handle blob,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL query fragment defining the "people" table view.
     */
    public static final String PEOPLE_VIEW_DEFINITION = 
            "create view people_view as "
            + "select p1.fk_resource_uuid, p1.sequence_number, p1.is_deleted, "
            + "p1.title, p1.first_name, p1.last_name, "
            + "p1.grade, p1.homeroom, p1.role, "
            + "p1.picture_handle from "
            + "people as p1 left outer join people as p2 on "
            + "p1.fk_resource_uuid = p2.fk_resource_uuid "
            + "and p1.sequence_number < p2.sequence_number "
            + "where p2.sequence_number is null";
    /**
     * The SQL query fragment defining the "people_checkpoints" table.
     */
    public static final String PEOPLE_CHECKPOINTS_TABLE_DEFINITION =
            "create table people_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // picture constants
    
    /**
     * The SQL query fragment defining the "pictures" table.
     */
    public static final String PICTURES_TABLE_DEFINITION =
            "create table pictures (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "name blob not null,"
            + "role blob not null,"
            + "hint blob,"
            + "width integer not null,"
            + "height integer not null,"
            + "extension blob not null,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL query fragment defining the "pictures" table view.
     */
    public static final String PICTURES_VIEW_DEFINITION = 
            "create view pictures_view as "
            + "select p1.fk_resource_uuid, p1.sequence_number, p1.is_deleted, "
            + "p1.name, p1.role, p1.hint, "
            + "p1.width, p1.height, "
            + "p1.extension from "
            + "pictures as p1 left outer join pictures as p2 on "
            + "p1.fk_resource_uuid = p2.fk_resource_uuid "
            + "and p1.sequence_number < p2.sequence_number "
            + "where p2.sequence_number is null";
    /**
     * The SQL query fragment defining the "picture_checkpoints" table.
     */
    public static final String PICTURE_CHECKPOINTS_TABLE_DEFINITION =
            "create table picture_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    //Portrait group constants
    
    /**
     * The SQL query fragment defining the "portrait_groups" table.
     */
    public static final String PORTRAIT_GROUPS_TABLE_DEFINITION =
            "create table portrait_groups (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "name blob not null,"
            + "category blob not null,"
            + "unused blob not null,"
            + "used blob not null,"
            + "representative blob not null,"
            + "teacher_position blob not null,"
            + "assistant_position blob not null,"
            + "unused_students integer not null,"
            + "used_students integer not null,"
            + "unused_teachers integer not null,"
            + "used_teachers integer not null,"
            + "used_assistants integer not null,"
            + "unused_assistants integer not null,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL query fragment defining the "portrait_groups" table view.
     */
    public static final String PORTRAIT_GROUPS_VIEW_DEFINITION = 
            "create view portrait_groups_view as "
            + "select pg1.fk_resource_uuid, pg1.sequence_number, pg1.is_deleted, "
            + "pg1.name, pg1.category, pg1.unused, pg1.used, "
            + "pg1.representative, pg1.teacher_position, pg1.assistant_position, "
            + "pg1.used_students, pg1.unused_students, "
            + "pg1.used_teachers, pg1.unused_teachers, "
            + "pg1.used_assistants, pg1.unused_assistants "
            + "from portrait_groups as pg1 left outer join portrait_groups as pg2 on "
            + "pg1.fk_resource_uuid = pg2.fk_resource_uuid "
            + "and pg1.sequence_number < pg2.sequence_number "
            + "where pg2.sequence_number is null";
    /**
     * The SQL query fragment defining the "portrait_group_checkpoints" table.
     */
    public static final String PORTRAIT_GROUP_CHECKPOINTS_TABLE_DEFINITION =
            "create table portrait_group_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // Resource Usage constants
    
    /**
     * The SQL query fragment defining the "resource_usages" table.
     */
    public static final String RESOURCE_USAGES_TABLE_DEFINITION =
            "create table resource_usages (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "tracked_data_store_uuid blob not null,"
            + "tracked_data_store_timestamp integer not null,"
            + "tracked_data_store_name blob not null,"
            + "tracked_uuid blob not null,"
            + "locations blob not null,"
            + "primary key (fk_resource_uuid, sequence_number))";
    
    /**
     * The SQL query fragment defining the "resource_usages_view" view.
     */
    public static final String RESOURCE_USAGES_VIEW_DEFINITION =
            "create view resource_usages_view as select ru1.fk_resource_uuid, "
            + "ru1.sequence_number, ru1.is_deleted,"
            + "ru1.tracked_data_store_uuid, ru1.tracked_data_store_timestamp,"
            + "ru1.tracked_data_store_name, ru1.tracked_uuid, ru1.locations "
            + "from resource_usages as ru1 left outer join resource_usages as "
            + "ru2 on ru1.fk_resource_uuid = ru2.fk_resource_uuid and "
            + "ru1.sequence_number < ru2.sequence_number where ru2.sequence_number is null";
    
    /**
     * The SQL query fragment defining the "resource_usage_checkpoints" table.
     */
    public static final String RESOURCE_USAGE_CHECKPOINTS_TABLE_DEFINITION =
            "create table resource_usage_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // tag constants
    
    /**
     * The SQL query fragment defining the "tags" table.
     */
    public static final String TAGS_TABLE_DEFINITION =
            "create table tags (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "name blob not null,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL query fragment defining the "tags_view" view.
     */
    public static final String TAGS_VIEW_DEFINITION =
            "create view tags_view as"
            + " select t1.fk_resource_uuid, t1.sequence_number,"
            + " t1.is_deleted, t1.name from tags as t1"
            + " left outer join tags as t2"
            + " on t1.fk_resource_uuid = t2.fk_resource_uuid and"
            + " t1.sequence_number < t2.sequence_number"
            + " where t2.sequence_number is null";
    
    /**
     * The SQL query fragment defining the "tag_checkpoints" table.
     */
    public static final String TAG_CHECKPOINTS_TABLE_DEFINITION =
            "create table tag_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // template constants
    
    /**
     * The SQL query fragment defining the "templates" table.
     */
    public static final String TEMPLATES_TABLE_DEFINITION =
            "create table templates (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "name blob not null,"
            + "page_size blob not null,"
            + "regions blob not null,"
            + "background blob,"
            + "primary key (fk_resource_uuid, sequence_number))";
    
    /**
     * The SQL query fragment defining the "templates_view" view.
     */
    public static final String TEMPLATES_VIEW_DEFINITION = 
            "create view templates_view as select t1.fk_resource_uuid, "
            + "t1.sequence_number, t1.is_deleted, "
            + "t1.name, t1.page_size, t1.regions, t1.background from "
            + "templates as t1 left outer join templates as t2 on "
            + "t1.fk_resource_uuid = t2.fk_resource_uuid and "
            + "t1.sequence_number < t2.sequence_number where "
            + "t2.sequence_number is null";
    /**
     * The SQL query fragment defining the "template_checkpoints" table.
     */
    public static final String TEMPLATE_CHECKPOINTS_TABLE_DEFINITION =
            "create table template_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // typeface constants
    
    /**
     * The SQL query fragment defining the "typefaces" table.
     */
    public static final String TYPEFACES_TABLE_DEFINITION =
            "create table typefaces (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "name blob not null,"
            + "characters blob,"
            + "character_bounds blob,"
            + "primary key (fk_resource_uuid, sequence_number))";
    
    /**
     * The SQL query fragment defining the "typefaces_view" view.
     */
    public static final String TYPEFACES_VIEW_DEFINITION =
            "create view typefaces_view as select t1.fk_resource_uuid, "
            + "t1.sequence_number, t1.is_deleted, "
            + "t1.name, t1.characters, t1.character_bounds from typefaces as "
            + "t1 left outer join typefaces as t2 on "
            + "t1.fk_resource_uuid = t2.fk_resource_uuid and "
            + "t1.sequence_number < t2.sequence_number "
            + "where t2.sequence_number is null";
    /**
     * The SQL query fragment defining the "typeface_checkpoints" table.
     */
    public static final String TYPEFACE_CHECKPOINTS_TABLE_DEFINITION =
            "create table typeface_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    // yearbook properties constants
    
    /**
     * The SQL query fragment defining the "yearbook_properties" table.
     */
    public static final String YEARBOOK_PROPERTIES_TABLE_DEFINITION =
            "create table yearbook_properties (fk_resource_uuid blob not null,"
            + "sequence_number integer not null,"
            + "is_deleted integer not null,"
            + "yearbook_plan blob,"
            + "brand blob,"
            + "application_version integer,"
            + "production_id integer,"
            + "activation_code blob,"
            + "activation_timestamp blob,"
            + "book_role blob,"
            + "book_title blob,"
            + "expected_book_quantity integer,"
            + "expected_page_quantity integer,"
            + "body_color blob,"
            + "page_size blob,"
            + "portrait_typeface blob,"
            + "portrait_text_size real,"
            + "cover_plan blob,"
            + "cover_color blob,"
            + "binding blob,"
            + "cover_board_thickness blob,"
            + "cover_paper_weight blob,"
            + "primary key (fk_resource_uuid, sequence_number))";
    /**
     * The SQL fragment defining the "yearbook_properties_view" view.
     */
    public static final String YEARBOOK_PROPERTIES_VIEW_DEFINITION =
            "create view yearbook_properties_view as"
            + " select yp1.* from yearbook_properties as yp1"
            + " left outer join yearbook_properties as yp2"
            + " on yp1.fk_resource_uuid = yp2.fk_resource_uuid"
            + " and yp1.sequence_number < yp2.sequence_number"
            + " where yp2.sequence_number is null";
    /**
     * The SQL query fragment defining the "yearbook_properties_checkpoints" table.
     */
    public static final String YEARBOOK_PROPERTIES_CHECKPOINTS_TABLE_DEFINITION =
            "create table yearbook_properties_checkpoints (fk_resource_uuid blob not null primary key,"
            + "fk_sequence_number integer not null)";
    
    
    /**
     * The private constructor blocks instantiation, since the class only holds static constants.
     */
    private SQLiteDataStoreConstants(){
        // Do nothing
    }
}
