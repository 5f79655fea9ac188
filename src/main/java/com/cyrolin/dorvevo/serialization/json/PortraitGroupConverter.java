/*
 * Converts PortraitGroup resources to and from json-simple JSONObjects and strings. Named-resource
 * entries go through base-class helpers, the handle lists through the injected list converter, and
 * the single representative handle through the inherited handleConverter. Staff positions are
 * stored as enum names and the six used and unused counts as plain numbers. Reading takes the same
 * entries back and passes them to the PortraitGroup constructor, whose argument order differs from
 * the order they are written in.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PortraitGroupConverter extends NamedResourceConverterBase implements JSONConverter<PortraitGroup> {
    public static final String TYPE_VALUE = "PortraitGroup";

    public static final String LABEL_KEY = "label";
    public static final String UNUSED_KEY = "unused";
    public static final String USED_KEY = "used";
    public static final String LOCATIONS_KEY = "locations";
    public static final String REPRESENTATIVE_KEY = "representative";
    public static final String TEACHER_POSITION_KEY = "teacher_position";
    public static final String ASSISTANT_POSITION_KEY = "assistant_position";
    public static final String CATEGORY_KEY = "category";
    /**
     * These six keys are typed Object, which works because JSONObject is a map and toJSONString
     * writes each key as its string value.
     */
    private static final Object UNUSED_STUDENTS_KEY = "unused_students";
    private static final Object USED_STUDENTS_KEY = "used_students";
    private static final Object UNUSED_TEACHERS_KEY = "unused_teachers";
    private static final Object USED_TEACHERS_KEY = "used_teachers";
    private static final Object UNUSED_ASSISTANTS_KEY = "unused_assistants";
    private static final Object USED_ASSISTANTS_KEY = "used_assistants";

    private final JSONListConverter<ResourceHandle> handleListConverter;

    public PortraitGroupConverter(JSONConverter<ResourceHandle> handleConverter,
                                  JSONListConverter<ResourceHandle> handleListConverter) {
        super(handleConverter);

        // A null list converter is rejected at once instead of failing in the first conversion.
        if (handleListConverter == null) {
            throw new NullPointerException("The handleListConverter argument can not be null.");
        }

        this.handleListConverter = handleListConverter;
    }

    @Override
    public String buildString(PortraitGroup portraitGroup) {
        // A null group is not passed through: buildJSONObject dereferences it and throws.
        return buildJSONObject(portraitGroup).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(PortraitGroup portraitGroup) {
        JSONObject jsonObject = new JSONObject();

        // Named Resource entries.
        setCommonEntries(jsonObject, portraitGroup);

        // PortraitGroup entries
        jsonObject.put("ObjectType",TYPE_VALUE);
        jsonObject.put(CATEGORY_KEY, portraitGroup.getCategory());
        jsonObject.put(UNUSED_KEY,handleListConverter.buildJSONArray(portraitGroup.getUnused()));
        jsonObject.put(USED_KEY, handleListConverter.buildJSONArray(portraitGroup.getUsed()));
        jsonObject.put(REPRESENTATIVE_KEY, handleConverter.buildJSONObject(portraitGroup.getRepresentative()));
        // Both positions are required; name() on a null one throws NullPointerException.
        jsonObject.put(TEACHER_POSITION_KEY, portraitGroup.getTeacherPosition().name());
        jsonObject.put(ASSISTANT_POSITION_KEY, portraitGroup.getAssistantPosition().name());

        jsonObject.put(UNUSED_STUDENTS_KEY, portraitGroup.getUnusedStudents());
        jsonObject.put(USED_STUDENTS_KEY, portraitGroup.getUsedStudents());

        jsonObject.put(UNUSED_TEACHERS_KEY, portraitGroup.getUnusedTeachers());
        jsonObject.put(USED_TEACHERS_KEY, portraitGroup.getUsedTeachers());

        jsonObject.put(UNUSED_ASSISTANTS_KEY, portraitGroup.getUnusedAssistants());
        jsonObject.put(USED_ASSISTANTS_KEY, portraitGroup.getUsedAssistants());

        return jsonObject;
    }

    @Override
    public PortraitGroup buildObject(String string) {
        try {
            // A non-object top-level value throws ClassCastException instead of the
            // IllegalArgumentException below.
            return buildObject((JSONObject) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid PortraitGroup",string));
        }
    }

    @Override
    public PortraitGroup buildObject(JSONObject jsonObject) {
        // No ObjectType check is made, so any object carrying these keys is read, and a null
        // argument throws instead of returning null.
        ResourceHandle resourceHandle = getResourceHandleEntry(jsonObject);
        String name = getNameEntry(jsonObject);

        String category = (String) jsonObject.get(CATEGORY_KEY);
        List<ResourceHandle> unused = handleListConverter.buildObject((JSONArray) jsonObject.get(UNUSED_KEY));
        List<ResourceHandle> used = handleListConverter.buildObject((JSONArray) jsonObject.get(USED_KEY));

        ResourceHandle representative = handleConverter.buildObject((JSONObject) jsonObject.get(REPRESENTATIVE_KEY));

        // valueOf needs the exact constant name; a missing entry throws NullPointerException.
        StaffPosition teacherPosition = StaffPosition.valueOf((String) jsonObject.get(TEACHER_POSITION_KEY));
        StaffPosition assistantPosition = StaffPosition.valueOf((String) jsonObject.get(ASSISTANT_POSITION_KEY));

        // The counts are read through Number because json-simple returns Long; all six must be
        // present, or intValue on null throws.
        int unusedStudents = ((Number) jsonObject.get(UNUSED_STUDENTS_KEY)).intValue();
        int usedStudents = ((Number) jsonObject.get(USED_STUDENTS_KEY)).intValue();

        int unusedTeachers = ((Number) jsonObject.get(UNUSED_TEACHERS_KEY)).intValue();
        int usedTeachers = ((Number) jsonObject.get(USED_TEACHERS_KEY)).intValue();

        int unusedAssistants = ((Number) jsonObject.get(UNUSED_ASSISTANTS_KEY)).intValue();
        int usedAssistants = ((Number) jsonObject.get(USED_ASSISTANTS_KEY)).intValue();

        // The constructor takes used before unused, both for the handle lists and for each count
        // pair. That is the reverse of the order the entries are written, so keep the pairs
        // matched when changing either side.
        return new PortraitGroup(resourceHandle, name, category, used, unused, representative,
                teacherPosition, assistantPosition,
                usedStudents, unusedStudents, usedTeachers, unusedTeachers, usedAssistants, unusedAssistants);
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject =false;
        try {
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {

        }
        return willBuildObject;
    }
}
