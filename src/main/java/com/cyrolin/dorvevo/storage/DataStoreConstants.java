package com.cyrolin.dorvevo.storage;

/**
 * Constants used by data stores.
 */
public class DataStoreConstants {

    /**
     * The names of all default tags.
     */
    public static final String DEFAULT_TAG_NAME = "Default";

    /**
     * Used to classify resources as templates rather than book definitions.
     */
    public static final String TEMPLATE_CATEGORY = "Template";

    /**
     * Properties that data stores use as keys.
     */
    public static final String NAME_PROPERTY = "name_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String PAGE_NUMBER_PROPERTY = "page_number_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String PICTURE_ROLE_PROPERTY = "picture_role_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String CATEGORY_PROPERTY = "category_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String RESOURCE_HANDLE_PROPERTY = "resource_handle_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String TAG_PROPERTY = "tag_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String BOOK_SECTION = "book_section_property";

    /**
     * Properties that data stores use as keys.
     */
    public static final String DATA_STORE_HANDLE_PROPERTY = "data_store_handle_property";

    /* Utility class; forbid to create instances */
    private DataStoreConstants() {
        // The constructor is private because every member is a static constant, so an instance
        // would never be used. The super() call only runs Object's constructor.
        super();
    }
}
