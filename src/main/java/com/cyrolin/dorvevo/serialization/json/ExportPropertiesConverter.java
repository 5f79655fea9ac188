/*
 * Converts ExportProperties order records to and from json-simple JSONObjects and JSON text. Each
 * property has one key. Contacts, addresses and schools are handed to the converters passed in at
 * construction. buildJSONObject writes the common resource entries, a type tag, and then every
 * property through typed put helpers. buildObject reads the same keys through the matching get
 * helpers and passes all values, in order, to the ExportProperties constructor. Dates go through
 * one shared SimpleDateFormat under a lock, and enums are stored as their constant names. A null
 * property becomes a JSON null.
 */
package com.cyrolin.dorvevo.serialization.json;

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
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dorvevo.submission.PaymentMethod;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * The JSONConverter for instances of the ExportProperties class.
 */
public class ExportPropertiesConverter extends ResourceConverterBase implements JSONConverter<ExportProperties> {
    //region Field Values
    public static final String TYPE_VALUE = "ExportProperties";
    /**
     * These strings are the JSON key names that both build methods use. Changing a string's value
     * stops buildObject from reading JSON written with the old key. What is stored is the string
     * value, which need not match the constant's name.
     */
    public static final String CREATED = "created";
    public static final String SUBMITTER = "submitter";
    public static final String SUBMITTED = "submitted";
    public static final String SPECIAL_INSTRUCTIONS = "special_instructions";
    public static final String PRODUCTION_ID = "production_id";
    public static final String BOOK_SECTION = "book_section";
    public static final String APPLICATION = "application";
    public static final String APPLICATION_VERSION = "application_version";
    public static final String YEARBOOK_PLAN = "yearbook_plan";
    public static final String BODY_COLOR_FORMAT = "body_color_format";
    public static final String PAGE_SIZE = "page_size";
    public static final String NUMBER_OF_PAGES = "number_of_pages";
    public static final String COVER_PLAN = "cover_plan";
    public static final String COVER_COLOR_FORMAT = "cover_binding_format";
    public static final String BINDING = "binding";
    public static final String COVER_BOARD_THICKNESS = "cover_board_thickness";
    public static final String COVER_PAPER_WEIGHT = "cover_paper_weight";
    public static final String COVER_COLOR = "cover_color";
    public static final String COVER_BLEEDS = "cover_bleeds";
    public static final String STOCK_COVER_DESIGN = "stock_cover_design";
    public static final String STOCK_COVER_IMPRINT = "stock_cover_imprint";
    public static final String STOCK_COVER_IMPRINT_COLOR = "stock_cover_imprint_color";
    public static final String COVER_FEATURE = "cover_feature";
    public static final String CUSTOM_INSIDE_COVER_PLACEMENT = "custom_inside_cover_placement";
    public static final String CUSTOM_INSIDE_COVER_COLOR_FORMAT = "custom_inside_cover_color_format";
    public static final String CUSTOM_ENDSHEET_PLACEMENT = "custom_endsheet_placement";
    public static final String CUSTOM_ENDSHEET_COLOR_FORMAT = "custom_endsheet_color_format";
    public static final String STOCK_ENDSHEET_DESIGN = "stock_endsheet_design";
    public static final String SPINE_TEXT = "spine_text";
    public static final String SPINE_TYPESTYLE = "spine_typestyle";
    public static final String PERSONALIZATION_OPTION = "personalization_option";
    public static final String PERSONALIZATION_NAMES = "personalization_names";
    public static final String PERSONALIZATION_COLOR = "personaliztion_color";
    public static final String PERSONALIZATION_TYPESTYLE = "personalization_typestyle";
    public static final String SEND_PROOF = "send_proof";
    public static final String PROOF_CONTACT = "proof_contact";
    public static final String PROOF_SHIPPING_ADDRESS = "proof_shipping_address";
    public static final String NUMBER_OF_BOOKS = "number_of_books";
    public static final String DELIVERY_CONTACT = "delivery_contact";
    public static final String DELIVERY_ADDRESS = "delivery_address";
    public static final String DESIRED_DELIVERY_DATE = "desired_delivery_date";
    public static final String SCHOOL = "school";
    public static final String PRIMARY_CONTACT = "primary_contact";
    public static final String SECONDARY_CONTACT = "secondary_contact";
    public static final String STOCK_AUTOGRAPH_INSERT = "stock_autograph_insert";
    public static final String STOCK_AUTOGRAPH_INSERT_PLACEMENT = "stock_autograph_insert_placement";
    public static final String CURRENT_EVENTS_INSERT = "current_events_insert";
    public static final String CURRENT_EVENTS_INSERT_PLACEMENT = "current_events_insert_placement";
    public static final String DESKTOP_SUBMISSION_METHOD = "desktop_submission_method";
    public static final String RETURN_MEDIA_BY_MAIL = "return_media_by_mail";
    public static final String MEDIA_MAILER_ENCLOSED = "media_mailer_enclosed";
    /**
     * These two keys are private, unlike the keys above, so code outside this class cannot refer
     * to them by constant.
     */
    private static final String PAYMENT_METHOD = "payment_method";
    private static final String PURCHASE_ORDER_NUMBER = "purchase_order_number";
    /**
     * One instance is shared by every instance of this class and every thread. SimpleDateFormat
     * keeps mutable state while it formats and parses, which is why putDate and getDate both lock
     * on it. Text is written as date, a literal T, the time with milliseconds, then a numeric zone
     * offset such as +0000. getDate expects this same pattern.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    //endregion

    //region Constructor
    public ExportPropertiesConverter(ResourceHandleConverter handleConverter, ContactConverter contacts,
                                     AddressConverter addresses, SchoolConverter schools) {
        super(handleConverter);
        // The collaborators are stored without a null check. A null converter only fails later,
        // with a NullPointerException inside the put or get helper that uses it.
        this.contacts = contacts;
        this.addresses = addresses;
        this.schools = schools;
    }
    //endregion

    //region Fields
    private final ContactConverter contacts;
    private final AddressConverter addresses;
    private final SchoolConverter schools;
    //endregion

    @Override
    public JSONObject buildJSONObject(ExportProperties object) {
        // A null input gives a null result rather than an empty object.
        JSONObject json = null;

        if (object != null) {
            json = new JSONObject();
            // Build common resource entries.
            setCommonEntries(json, object);
            // Build entries specific to the ExportProperties class.
            json.put(JSONConverter.TYPE_KEY, TYPE_VALUE);
            // Every helper calls put even when the value is null, so the output always holds every
            // key, with JSON null for missing values. On reading, an absent key and a null key
            // both come back as null.
            putDate(json, CREATED, object.getCreated());
            putContact(json, SUBMITTER, object.getSubmitter());
            putDate(json, SUBMITTED, object.getSubmitted());
            putString(json, SPECIAL_INSTRUCTIONS, object.getSpecialInstructions());
            // The Integer is written as it stands. Parsing the text later gives a Long, which
            // getInteger narrows back.
            putInteger(json, PRODUCTION_ID, object.getProductionId());
            putEnum(json, BOOK_SECTION, object.getBookSection());
            putEnum(json, APPLICATION, object.getApplication());
            putString(json, APPLICATION_VERSION, object.getApplicationVersion());
            putEnum(json, YEARBOOK_PLAN, object.getYearbookPlan());
            putEnum(json, BODY_COLOR_FORMAT, object.getBodyColorFormat());
            putEnum(json, PAGE_SIZE, object.getPageSize());
            putInteger(json, NUMBER_OF_PAGES, object.getNumberOfPages());
            putEnum(json, COVER_PLAN, object.getCoverPlan());
            putEnum(json, COVER_COLOR_FORMAT, object.getCoverColorFormat());
            putEnum(json, BINDING, object.getBinding());
            putEnum(json, COVER_BOARD_THICKNESS, object.getCoverBoardThickness());
            putEnum(json, COVER_PAPER_WEIGHT, object.getCoverPaperWeight());
            putString(json, COVER_COLOR, object.getCoverColor());
            putBoolean(json, COVER_BLEEDS, object.getCoverBleeds());
            putString(json, STOCK_COVER_DESIGN, object.getStockCoverDesign());
            // The imprint lines become a JSON array of strings in their original order. A null
            // array is stored as JSON null, not as an empty array.
            putStringArray(json, STOCK_COVER_IMPRINT, object.getStockCoverImprint());
            putEnum(json, STOCK_COVER_IMPRINT_COLOR, object.getStockCoverImprintColor());
            putEnum(json, COVER_FEATURE, object.getCoverFeature());
            putEnum(json, CUSTOM_INSIDE_COVER_PLACEMENT, object.getCustomInsideCoverPlacement());
            putEnum(json, CUSTOM_INSIDE_COVER_COLOR_FORMAT, object.getCustomInsideCoverColorFormat());
            putEnum(json, CUSTOM_ENDSHEET_PLACEMENT, object.getCustomEndsheetPlacement());
            putEnum(json, CUSTOM_ENDSHEET_COLOR_FORMAT, object.getCustomEndsheetColorFormat());
            putEnum(json, STOCK_ENDSHEET_DESIGN, object.getStockEndsheetDesign());
            putString(json, SPINE_TEXT, object.getSpineText());
            putString(json, SPINE_TYPESTYLE, object.getSpineTypestyle());
            putEnum(json, PERSONALIZATION_OPTION, object.getPersonalizationOption());
            putInteger(json, PERSONALIZATION_NAMES, object.getPersonalizationNames());
            putEnum(json, PERSONALIZATION_COLOR, object.getPersonalizationColor());
            putEnum(json, PERSONALIZATION_TYPESTYLE, object.getPersonalizationTypestyle());
            putBoolean(json, SEND_PROOF, object.getSendProof());
            // The nested objects are built by the injected converters, and their output is stored
            // under the key unchanged.
            putContact(json, PROOF_CONTACT, object.getProofContact());
            putAddress(json, PROOF_SHIPPING_ADDRESS, object.getProofShippingAddress());
            putInteger(json, NUMBER_OF_BOOKS, object.getNumberOfBooks());
            putContact(json, DELIVERY_CONTACT, object.getDeliveryContact());
            putAddress(json, DELIVERY_ADDRESS, object.getDeliveryAddress());
            putDate(json, DESIRED_DELIVERY_DATE, object.getDesiredDeliveryDate());
            putSchool(json, SCHOOL, object.getSchool());
            putContact(json, PRIMARY_CONTACT, object.getPrimaryContact());
            putContact(json, SECONDARY_CONTACT, object.getSecondaryContact());
            putEnum(json, STOCK_AUTOGRAPH_INSERT, object.getStockAutographInsert());
            putEnum(json, STOCK_AUTOGRAPH_INSERT_PLACEMENT, object.getStockAutographInsertPlacement());
            putEnum(json, CURRENT_EVENTS_INSERT, object.getCurrentEventsInsert());
            putEnum(json, CURRENT_EVENTS_INSERT_PLACEMENT, object.getCurrentEventsInsertPlacement());
            putEnum(json, DESKTOP_SUBMISSION_METHOD, object.getDesktopSubmissionMethod());
            putBoolean(json, RETURN_MEDIA_BY_MAIL, object.getReturnMediaByMail());
            putBoolean(json, MEDIA_MAILER_ENCLOSED, object.getMediaMailerEnclosed());
            // The payment method enum is stored by constant name, like the other enums.
            putEnum(json, PAYMENT_METHOD, object.getPaymentMethod());
            putString(json, PURCHASE_ORDER_NUMBER, object.getPurchaseOrderNumber());
        }
        return json;
    }

    @Override
    public ExportProperties buildObject(JSONObject json) {
        // A null JSONObject gives a null result.
        ExportProperties props = null;

        if (json != null) {
            // Build common resource entries.
            ResourceHandle handle = getResourceHandleEntry(json);
            // Build entries specific to the ExportProperties class.
            Date created = getDate(json, CREATED);
            // Any of these reads can throw and stop the build before the constructor runs. A bad
            // date or an unknown enum name throws IllegalArgumentException, and a value of the
            // wrong JSON type throws ClassCastException. The type tag written by buildJSONObject
            // is not checked here.
            Contact submitter = getContact(json, SUBMITTER);
            Date submitted = getDate(json, SUBMITTED);
            String specialInstructions = getString(json, SPECIAL_INSTRUCTIONS);
            // The value is narrowed from the parsed Long to an int, so an out-of-range number
            // wraps instead of failing.
            Integer productionId = getInteger(json, PRODUCTION_ID);
            // Enum names must match exactly, including case, or Enum.valueOf throws.
            BookSection bookSection = getEnum(json, BOOK_SECTION, BookSection.class);
            Brand application = getEnum(json, APPLICATION, Brand.class);
            String applicationVersion = getString(json, APPLICATION_VERSION);
            YearbookPlan yearbookPlan = getEnum(json, YEARBOOK_PLAN, YearbookPlan.class);
            OutputColorFormat bodyColorFormat = getEnum(json, BODY_COLOR_FORMAT, OutputColorFormat.class);
            PageSize pageSize = getEnum(json, PAGE_SIZE, PageSize.class);
            Integer numberOfPages = getInteger(json, NUMBER_OF_PAGES);
            CoverPlan coverPlan = getEnum(json, COVER_PLAN, CoverPlan.class);
            // Four keys read an OutputColorFormat: body, cover, custom inside cover and custom
            // endsheet. Each uses its own key, so the keys must stay distinct.
            OutputColorFormat coverColorFormat = getEnum(json, COVER_COLOR_FORMAT, OutputColorFormat.class);
            Binding binding = getEnum(json, BINDING, Binding.class);
            BoardThickness coverBoardThickness = getEnum(json, COVER_BOARD_THICKNESS, BoardThickness.class);
            PaperWeight coverPaperWeight = getEnum(json, COVER_PAPER_WEIGHT, PaperWeight.class);
            String coverColor = getString(json, COVER_COLOR);
            Boolean coverBleeds = getBoolean(json, COVER_BLEEDS);
            String stockCoverDesign = getString(json, STOCK_COVER_DESIGN);
            // The imprint comes back as a new String array the same length as the JSON array, or
            // null when the key is absent or null.
            String[] stockCoverImprint = getStringArray(json, STOCK_COVER_IMPRINT);
            CoverInkColor stockCoverImprintColor = getEnum(json, STOCK_COVER_IMPRINT_COLOR, CoverInkColor.class);
            CoverFeature coverFeature = getEnum(json, COVER_FEATURE, CoverFeature.class);
            CustomInsideCoverPlacement customInsideCoverPlacement = getEnum(json, CUSTOM_INSIDE_COVER_PLACEMENT, CustomInsideCoverPlacement.class);
            OutputColorFormat customInsideCoverColorFormat = getEnum(json, CUSTOM_INSIDE_COVER_COLOR_FORMAT, OutputColorFormat.class);
            CustomEndsheetPlacement customEndsheetPlacement = getEnum(json, CUSTOM_ENDSHEET_PLACEMENT, CustomEndsheetPlacement.class);
            OutputColorFormat customEndsheetColorFormat = getEnum(json, CUSTOM_ENDSHEET_COLOR_FORMAT, OutputColorFormat.class);
            StockEndsheetDesign stockEndsheetDesign = getEnum(json, STOCK_ENDSHEET_DESIGN, StockEndsheetDesign.class);
            String spineText = getString(json, SPINE_TEXT);
            String spineTypestyle = getString(json, SPINE_TYPESTYLE);
            PersonalizationOption personalizationOption = getEnum(json, PERSONALIZATION_OPTION, PersonalizationOption.class);
            Integer personalizationNames = getInteger(json, PERSONALIZATION_NAMES);
            CoverInkColor personalizationColor = getEnum(json, PERSONALIZATION_COLOR, CoverInkColor.class);
            CoverTypestyle personalizationTypestyle = getEnum(json, PERSONALIZATION_TYPESTYLE, CoverTypestyle.class);
            Boolean sendProof = getBoolean(json, SEND_PROOF);
            Contact proofContact = getContact(json, PROOF_CONTACT);
            Address proofShippingAddress = getAddress(json, PROOF_SHIPPING_ADDRESS);
            Integer numberOfBooks = getInteger(json, NUMBER_OF_BOOKS);
            Contact deliveryContact = getContact(json, DELIVERY_CONTACT);
            Address deliveryAddress = getAddress(json, DELIVERY_ADDRESS);
            Date desiredDeliveryDate = getDate(json, DESIRED_DELIVERY_DATE);
            School school = getSchool(json, SCHOOL);
            Contact primaryContact = getContact(json, PRIMARY_CONTACT);
            Contact secondaryContact = getContact(json, SECONDARY_CONTACT);
            StockAutographInsert stockAutographInsert = getEnum(json, STOCK_AUTOGRAPH_INSERT, StockAutographInsert.class);
            InsertPlacement stockAutographInsertPlacement = getEnum(json, STOCK_AUTOGRAPH_INSERT_PLACEMENT, InsertPlacement.class);
            CurrentEventsInsert currentEventsInsert = getEnum(json, CURRENT_EVENTS_INSERT, CurrentEventsInsert.class);
            InsertPlacement currentEventsInsertPlacement = getEnum(json, CURRENT_EVENTS_INSERT_PLACEMENT, InsertPlacement.class);
            DesktopSubmissionMethod desktopSubmissionMethod = getEnum(json, DESKTOP_SUBMISSION_METHOD, DesktopSubmissionMethod.class);
            Boolean returnMediaByMail = getBoolean(json, RETURN_MEDIA_BY_MAIL);
            Boolean mediaMailerEnclosed = getBoolean(json, MEDIA_MAILER_ENCLOSED);
            PaymentMethod paymentMethod = getEnum(json, PAYMENT_METHOD, PaymentMethod.class);
            String purchaseOrderNumber = getString(json, PURCHASE_ORDER_NUMBER);

            // The arguments are positional and must follow the constructor's parameter order.
            // Several neighbours share a type, such as primaryContact and secondaryContact, or
            // returnMediaByMail and mediaMailerEnclosed. Swapping them would still compile, and
            // the values would silently change places.
            props = new ExportProperties(handle, created, submitter, submitted, specialInstructions, productionId,
                    bookSection, application, applicationVersion, yearbookPlan, bodyColorFormat, pageSize, numberOfPages, coverPlan,
                    coverColorFormat, binding, coverBoardThickness, coverPaperWeight, coverColor, coverBleeds, stockCoverDesign,
                    stockCoverImprint, stockCoverImprintColor, coverFeature, customInsideCoverPlacement, customInsideCoverColorFormat,
                    customEndsheetPlacement, customEndsheetColorFormat, stockEndsheetDesign, spineText, spineTypestyle,
                    personalizationOption, personalizationNames, personalizationColor, personalizationTypestyle, sendProof,
                    proofContact, proofShippingAddress, numberOfBooks, deliveryContact, deliveryAddress, desiredDeliveryDate,
                    school, primaryContact, secondaryContact, stockAutographInsert, stockAutographInsertPlacement, currentEventsInsert,
                    currentEventsInsertPlacement, desktopSubmissionMethod, returnMediaByMail, mediaMailerEnclosed, paymentMethod,
                    purchaseOrderNumber);
        }
        return props;
    }

    @Override
    public String buildString(ExportProperties object) {
        // The text comes from json-simple's toJSONString. Because JSONObject is a HashMap, key
        // order in the output follows the map, not the order of the put calls.
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public ExportProperties buildObject(String string) {

        try {
            // A parse error becomes an IllegalArgumentException that quotes the input. The text
            // "null" parses to null and gives a null result. Valid JSON that is not an object,
            // such as an array, fails the cast with a ClassCastException instead.
            return this.buildObject((JSONObject) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(
                    String.format("\"%s\" is not a valid ExportProperties object.", string));
        }
    }

    @Override
    public boolean willBuildObject(String string) {
        // This runs a full conversion and throws the result away, so it costs as much as
        // buildObject. It returns false, after logging at WARNING, for any exception. For the text
        // "null" it returns false without logging, because the result is null.
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {
            Logger.getLogger(ExportPropertiesConverter.class.getName())
                    .log(Level.WARNING, "The string argument is not a valid ExportProperties object", generic);
        }
        return willBuildObject;
    }

    //region Helper Methods
    private void putDate(JSONObject object, String key, Date value) {
        // A null date is written as JSON null through putString, so the key is still present.
        String text = null;
        if (value != null) {
            // The lock is needed because DATE_FORMAT is shared and SimpleDateFormat is not safe
            // for use by several threads at once.
            synchronized (DATE_FORMAT) {
                text = DATE_FORMAT.format(value);
            }
        }
        putString(object, key, text);
    }

    private Date getDate(JSONObject object, String key) {
        Date date = null;
        // The date must be stored as a string. A non-string value fails the cast in getString with
        // a ClassCastException.
        String string = getString(object, key);
        if (string != null) {
            try {
                synchronized (DATE_FORMAT) {
                    date = DATE_FORMAT.parse(string);
                }
            } catch (java.text.ParseException e) {
                // Unparseable date text becomes an IllegalArgumentException that names the key, so
                // the caller can tell which field was bad.
                throw new IllegalArgumentException("Invalid data found for " + key);
            }
        }
        return date;
    }

    private void putContact(JSONObject object, String key, Contact contact) {
        // Whatever contacts.buildJSONObject returns, null included, is stored under the key.
        // putAddress and putSchool below work the same way with their own converters.
        object.put(key, this.contacts.buildJSONObject(contact));
    }

    private Contact getContact(JSONObject object, String key) {
        // The value must be a JSON object or absent. An absent key passes null to
        // contacts.buildObject, and any other type fails the cast. getAddress and getSchool follow
        // the same pattern.
        return this.contacts.buildObject((JSONObject) object.get(key));
    }

    private void putAddress(JSONObject object, String key, Address address) {
        object.put(key, this.addresses.buildJSONObject(address));
    }

    private Address getAddress(JSONObject object, String key) {
        return this.addresses.buildObject((JSONObject) object.get(key));
    }

    private void putSchool(JSONObject object, String key, School school) {
        object.put(key, this.schools.buildJSONObject(school));
    }

    private School getSchool(JSONObject object, String key) {
        return this.schools.buildObject((JSONObject) object.get(key));
    }

    private <T extends Enum<T>> void putEnum(JSONObject object, String key, T enumValue) {
        // The value is stored with name(), not toString(), so an overridden toString does not
        // change what is written. Renaming a constant stops older JSON from being read back.
        putString(object, key, enumValue != null ? enumValue.name() : null);
    }

    private <T extends Enum<T>> T getEnum(JSONObject object, String key, Class<T> enumType) {
        String enumName = getString(object, key);
        T enumValue = null;
        if (enumName != null) {
            // An unknown name throws IllegalArgumentException, for example a constant that was
            // renamed or removed after the JSON was written.
            enumValue = Enum.valueOf(enumType, enumName);
        }
        return enumValue;
    }

    private void putInteger(JSONObject object, String key, Integer value) {
        // A null Integer is stored as JSON null.
        object.put(key, value);
    }

    private Integer getInteger(JSONObject object, String key) {
        // The value is cast to Number, not Integer, because json-simple parses whole numbers as
        // Long. A string value fails the cast.
        Number number = (Number) object.get(key);
        // intValue keeps only the low 32 bits, so 4294967297 becomes 1. A decimal is truncated, so
        // 12.7 becomes 12.
        return number != null ? number.intValue() : null;
    }

    private void putBoolean(JSONObject object, String key, Boolean value) {
        object.put(key, value);
    }

    private Boolean getBoolean(JSONObject object, String key) {
        // Only a JSON true or false is accepted. The string "true" fails the cast with a
        // ClassCastException.
        return (Boolean) object.get(key);
    }

    private void putString(JSONObject object, String key, String value) {
        // A null value still adds the key, mapped to null, and it is serialized as null.
        object.put(key, value);
    }

    private String getString(JSONObject object, String key) {
        // Anything other than a JSON string fails the cast. An absent key gives null.
        return (String) object.get(key);
    }

    private void putStringArray(JSONObject object, String key, String[] value) {
        JSONArray array = null;
        if (value != null) {
            array = new JSONArray();
            for (int i = 0; i < value.length; i++) {
                // Adding at index i appends, because i always equals the array's current size, so
                // the order is kept. Null elements are kept as nulls.
                array.add(i, value[i]);
            }
        }

        object.put(key, array);
    }

    /**
     * This helper is public, unlike the others in this region. An empty JSON array gives a
     * zero-length array, not null.
     */
    public String[] getStringArray(JSONObject object, String key) {
        String[] stringArray = null;
        JSONArray jsonArray = (JSONArray) object.get(key);
        if (jsonArray != null) {
            stringArray = new String[jsonArray.size()];

            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element must be a JSON string or null. A number element fails the cast with
                // a ClassCastException.
                stringArray[i] = (String) jsonArray.get(i);
            }
        }
        return stringArray;
    }
    //endregion
}
