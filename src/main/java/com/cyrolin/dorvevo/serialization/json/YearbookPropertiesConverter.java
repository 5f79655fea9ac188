/*
 * Converts yearbook settings to and from a JSON object tagged with ObjectType
 * "YearbookProperties", writing the common resource entries through the base class and each
 * setting under its key constant. Enums are stored by name, UUIDs as strings, the activation time
 * as text in a fixed pattern, and the portrait typeface as a nested object built by the
 * resource-handle converter. When reading, the private get helpers return null for a missing key,
 * so optional settings round-trip as null. The shared date formatter is the only static state, and
 * every use of it is locked on the formatter itself.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Builds {@link JSONObject} form, string form and YearbookProperties instances from one another.
 */
public class YearbookPropertiesConverter extends ResourceConverterBase implements JSONConverter<YearbookProperties>
{
    /**
     * SimpleDateFormat keeps mutable state during format and parse and is not thread-safe, so this
     * single shared instance is used only inside synchronized blocks on itself. The pattern keeps
     * milliseconds and a numeric zone offset such as +0100, so parsing restores the same instant.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Written as the ObjectType entry; buildObject below does not check it when reading.
     */
    public static final String TYPE_VALUE = "YearbookProperties";
    public static final String EXPECTED_BOOK_COUNT_KEY = "expected_book_count";
    public static final String EXPECTED_PAGE_COUNT_KEY = "expected_page_count";
    public static final String BODY_FORMAT_KEY = "body_format";
    public static final String COVER_FORMAT_KEY = "cover_format";
    public static final String BODY_SIZE_KEY = "body_size";
    public static final String YEARBOOK_PLAN_KEY = "yearbook_plan";
    public static final String COVER_PLAN_KEY = "cover_plan";
    public static final String BINDING_KEY = "binding";
    public static final String ROLE_KEY = "role";
    public static final String PORTRAIT_TYPEFACE_KEY = "portrait_typeface";
    public static final String PORTRAIT_TEXT_SIZE_KEY = "portrait_text_size";
    public static final String PRODUCTION_ID_KEY = "production_id";
    public static final String ACTIVATION_CODE_KEY = "activation_code";
    public static final String ACTIVATION_TIMESTAMP_KEY = "activation_timestamp";
    public static final String TITLE_KEY = "title";
    public static final String COVER_BOARD_KEY =  "cover_board";
    public static final String COVER_PAPER_KEY = "cover_paper";
    public static final String BRAND_KEY = "brand";
    public static final String APPLICATION_VERSION = "application_version";

    private static final long INVALID_TIMESTAMP = -1;

    public YearbookPropertiesConverter(JSONConverter<ResourceHandle> handleConverter)
    {
        super(handleConverter);
    }

    @Override
    public String buildString(YearbookProperties object)
    {
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(YearbookProperties object)
    {
        JSONObject json = new JSONObject();
        setCommonEntries(json, object);
        json.put("ObjectType", TYPE_VALUE);
        json.put(EXPECTED_BOOK_COUNT_KEY, object.getExpectedBookCount());
        json.put(EXPECTED_PAGE_COUNT_KEY, object.getExpectedPageCount());
        // These enums are dereferenced without a null test, so body and cover format, body size,
        // both plans, binding and role must be set before converting; cover board, cover paper and
        // brand are optional.
        json.put(BODY_FORMAT_KEY, object.getBodyFormat().name());
        json.put(COVER_FORMAT_KEY, object.getCoverFormat().name());
        json.put(BODY_SIZE_KEY, object.getBodySize().name());
        json.put(YEARBOOK_PLAN_KEY, object.getYearbookPlan().name());
        json.put(COVER_PLAN_KEY, object.getCoverPlan().name());
        json.put(BINDING_KEY, object.getBinding().name());
        json.put(ROLE_KEY, object.getBookRole().name());
        // The portrait typeface is stored as a resource handle, and getResourceHandle reads it
        // back with the same converter.
        json.put(PORTRAIT_TYPEFACE_KEY, handleConverter.buildJSONObject(object.getPortraitTypeface()));
        json.put(PORTRAIT_TEXT_SIZE_KEY, object.getPortraitTextSize());
        json.put(PRODUCTION_ID_KEY, object.getProductionId());
        UUID activationCode = object.getActivationCode();
        // A missing activation code is written as an explicit null, which getUuid reads back as
        // null.
        json.put(ACTIVATION_CODE_KEY, activationCode != null ? activationCode.toString() : null);
        // putDate writes null for a missing timestamp, so the key is always present in the output.
        putDate(json, ACTIVATION_TIMESTAMP_KEY, object.getActivationTimestamp());
        json.put(TITLE_KEY, object.getTitle());
        BoardThickness board = object.getCoverBoard();
        json.put(COVER_BOARD_KEY, board != null ? board.name() : null);
        PaperWeight paper = object.getCoverPaper();
        json.put(COVER_PAPER_KEY, paper != null ? paper.name() : null);
        Brand brand = object.getBrand();
        json.put(BRAND_KEY, brand != null ? brand.name() : null);
        json.put(APPLICATION_VERSION, object.getApplicationVersion());

        return json;
    }

    /**
     * Construct a YearbookProperties instance from the given String form.
     * @param string The serialized string form of a YearbookProperties resource.
     * @return A newly-created YearbookProperties instance matching the content of the string argument.
     * @throws IllegalArgumentException If the string argument's value does not represent a
     * {@link YearbookProperties} resource.
     */
    @Override
    public YearbookProperties buildObject(String string)
    {
        try
        {
            // A top-level value that is not an object fails the cast with ClassCastException
            // instead of producing the IllegalArgumentException below.
            return buildObject((JSONObject)JSONValue.parseWithException(string));
        }
        catch(ParseException parse)
        {
            throw new IllegalArgumentException(String.format(
                "\"%s\" is not a valid YearbookProperties resource.", string));
        }
    }

    @Override
    public YearbookProperties buildObject(JSONObject json)
    {
        // After the resource handle, any key may be absent and then becomes null, but a present
        // value of the wrong JSON type fails its cast.
        ResourceHandle handle = getResourceHandleEntry(json);
        Integer expectedBookCount = getInteger(json, EXPECTED_BOOK_COUNT_KEY);
        Integer expectedPageCount = getInteger(json, EXPECTED_PAGE_COUNT_KEY);
        OutputColorFormat bodyColor = getEnum(json, BODY_FORMAT_KEY, OutputColorFormat.class);
        OutputColorFormat coverColor = getEnum(json, COVER_FORMAT_KEY, OutputColorFormat.class);
        PageSize pageSize = getEnum(json, BODY_SIZE_KEY, PageSize.class);
        YearbookPlan yearbookPlan = getEnum(json, YEARBOOK_PLAN_KEY, YearbookPlan.class);
        CoverPlan coverPlan = getEnum(json, COVER_PLAN_KEY, CoverPlan.class);
        Binding binding = getEnum(json, BINDING_KEY, Binding.class);
        BookRole bookRole = getEnum(json, ROLE_KEY, BookRole.class);
        ResourceHandle portraitTypeface = getResourceHandle(json, PORTRAIT_TYPEFACE_KEY);
        Float portraitTextSize = getFloat(json, PORTRAIT_TEXT_SIZE_KEY);
        Integer productionId = getInteger(json, PRODUCTION_ID_KEY);
        UUID activationCode = getUuid(json, ACTIVATION_CODE_KEY);
        Date activationTimestamp = getDate(json, ACTIVATION_TIMESTAMP_KEY);
        String title = getString(json, TITLE_KEY);
        BoardThickness coverBoardThickness = getEnum(json, COVER_BOARD_KEY, BoardThickness.class);
        PaperWeight coverPaperWeight = getEnum(json, COVER_PAPER_KEY, PaperWeight.class);
        Brand brand = getEnum(json, BRAND_KEY, Brand.class);
        Integer applicationVersion = getInteger(json, APPLICATION_VERSION);

        return new YearbookProperties(handle,
            expectedBookCount,
            expectedPageCount,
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
            title,
            coverBoardThickness,
            coverPaperWeight,
            brand,
            applicationVersion);
    }

    /**
     * json-simple returns whole numbers as Long and decimals as Double, so the value is read as a
     * Number; intValue truncates, so 3.7 becomes 3, and a Long beyond int range keeps only its low
     * 32 bits.
     */
    private Integer getInteger(JSONObject json, String key)
    {
        Number number = (Number)json.get(key);
        Integer integer = null;
        if(number != null)
        {
            integer = number.intValue();
        }

        return integer;
    }

    /**
     * Same null handling as getInteger; floatValue can lose precision for values with more than
     * about seven significant digits.
     */
    private Float getFloat(JSONObject json, String key)
    {
        Number number = (Number)json.get(key);
        Float f = null;
        if(number != null)
        {
            f = number.floatValue();
        }

        return f;
    }

    /**
     * Looks up the constant by its exact stored name; a missing key gives null, while an unknown
     * name makes Enum.valueOf throw IllegalArgumentException.
     */
    private <T extends Enum<T>> T getEnum(JSONObject object, String key, Class<T> enumType)
    {
        String enumName = getString(object, key);
        T enumValue = null;
        if(enumName != null)
        {
            enumValue = Enum.valueOf(enumType, enumName);
        }

        return enumValue;
    }

    /**
     * A null date stores an explicit null under the key; because the formatter is shared,
     * formatting happens only while holding its lock.
     */
    private void putDate(JSONObject object, String key, Date value)
    {
        String formatted = null;
        if(value != null)
        {
            synchronized(DATE_FORMAT)
            {
                formatted = DATE_FORMAT.format(value);
            }
        }
        putString(object, key, formatted);
    }

    /**
     * Parses with the same pattern putDate writes, so only text in that form is accepted; a parse
     * failure becomes IllegalArgumentException naming the key.
     */
    private Date getDate(JSONObject object, String key)
    {
        Date date = null;
        String string = getString(object, key);
        if(string != null)
        {
            try
            {
                synchronized(DATE_FORMAT)
                {
                    date = DATE_FORMAT.parse(string);
                }
            }
            catch(java.text.ParseException e)
            {
                throw new IllegalArgumentException("Invalid data found for " + key);
            }
        }

        return date;
    }

    /**
     * The entry must be a nested JSON object; an absent entry gives null without calling the
     * handle converter.
     */
    private ResourceHandle getResourceHandle(JSONObject json, String key)
    {
        JSONObject property = (JSONObject)json.get(key);
        ResourceHandle handle = null;
        if(property != null)
        {
            handle = this.handleConverter.buildObject(property);
        }

        return handle;
    }

    /**
     * A malformed string makes UUID.fromString throw IllegalArgumentException; an absent entry
     * gives null.
     */
    private UUID getUuid(JSONObject json, String key)
    {
        String property = this.getString(json, key);
        UUID uuid = null;
        if (property != null)
        {
            uuid = UUID.fromString(property);
        }

        return uuid;
    }

    /**
     * A present value that is not a string fails the cast with ClassCastException.
     */
    private String getString(JSONObject object, String key)
    {
        return (String)object.get(key);
    }

    private void putString(JSONObject object, String key, String value)
    {
        object.put(key, value);
    }

    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            // Any exception, including those from bad enum names, malformed dates or wrong value
            // types, is swallowed and reported as false.
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            // Do nothing.
        }

        return willBuildObject;
    }
}
