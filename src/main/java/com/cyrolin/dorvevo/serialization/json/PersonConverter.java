package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A concrete class to convert a Person resource object to and from JSON and
 * Java serialization patterns.
 * 
 */
public class PersonConverter extends ResourceConverterBase
            implements JSONConverter<Person> {

    public static final String TYPE_NAME = "Person";

    public static final String FIRST_NAME_KEY = "first_name";
    public static final String LAST_NAME_KEY = "last_name";
    public static final String TITLE_KEY = "title";
    public static final String GRADE_KEY = "grade";
    public static final String HOMEROOM_KEY = "homeroom";
    public static final String ROLE_KEY = "role";
    public static final String PICTURE_HANDLE_KEY = "picture_handle";

    /**
     * The constructor
     * 
     * @param handleConverter    The ResourceHandleConverter to use
     */
    public PersonConverter(JSONConverter<ResourceHandle> handleConverter) {
        super(handleConverter);
    }

    /**
     * A method to build a String-based version of the Person.
     * 
     * @param person   The Person to convert
     * @return      The String-based version
     */
    @Override
    public String buildString(Person person) {
        return buildJSONObject(person).toJSONString();
    }

    /**
     * A method to build a JSONObject for the person.
     * 
     * @param person   The Person to convert
     * @return      The resulting JSONObject
     */
    @Override
    public JSONObject buildJSONObject(Person person) {
        JSONObject json = new JSONObject();

        setCommonEntries(json, person);

        json.put("ObjectType", TYPE_NAME);
        json.put(FIRST_NAME_KEY, person.getFirstName());
        json.put(LAST_NAME_KEY, person.getLastName());
        json.put(TITLE_KEY, person.getTitle());
        json.put(GRADE_KEY, person.getGrade());
        json.put(HOMEROOM_KEY, person.getHomeroom());
        // Stored as the enum constant name so PersonRole.valueOf can read it back. A null role
        // throws NullPointerException here.
        json.put(ROLE_KEY, person.getRole().name());
        // The picture handle is nested as its own JSON object through the shared handle converter.
        json.put(PICTURE_HANDLE_KEY, handleConverter.buildJSONObject(person.getPictureHandle()));

        return json;
    }

    /**
     * A method to parse a String form of the Person.
     * 
     * @param string   The serialized form of the resource
     * @return      The resource that the string defines
     * @throws IllegalArgumentException if the string passed does not contain
     *              enough information to properly interpret the resource
     */
    @Override
    public Person buildObject(String string) {
        JSONObject json = null;
        try {
            // Text that is valid JSON but not an object, such as an array, fails this cast with
            // ClassCastException. willBuildObject treats that as false.
            json = (JSONObject)JSONValue.parseWithException(string);
        }
        catch (ParseException pe) {
            throw new IllegalArgumentException(String.format(
                    "\"%s\" is not a valid Person.", string));
        }
        return buildObject(json);
    }

    /**
     * A method to parse a JSONObject version of the Person.
     * 
     * @param json   The JSON-based version of the resource
     * @return      The resource that the JSONObject defines
     * @throws IllegalArgumentException if the JSONObject passed does not
     *              contain enough information to properly interpret the resource
     */
    @Override
    public Person buildObject(JSONObject json) {
        ResourceHandle handle = getResourceHandleEntry(json);
        // Absent text fields come back as null. A value of another JSON type, such as a number for
        // grade, throws ClassCastException.
        String firstName = (String)json.get(FIRST_NAME_KEY);
        String lastName = (String)json.get(LAST_NAME_KEY);
        String title = (String)json.get(TITLE_KEY);
        String grade = (String)json.get(GRADE_KEY);
        String homeroom = (String)json.get(HOMEROOM_KEY);
        // valueOf rejects an unknown role name with IllegalArgumentException and a missing one
        // with NullPointerException.
        PersonRole role = PersonRole.valueOf((String)json.get(ROLE_KEY));

        ResourceHandle pictureHandle = handleConverter.buildObject(
                (JSONObject)json.get(PICTURE_HANDLE_KEY));

        return new Person(handle, firstName, lastName, title, grade, homeroom, role, pictureHandle);
    }

    /**
     * A convenience method that will return true if the string passed can be
     * parsed into a person, given this converter.
     *
     * @param serialized    The string to evaluate
     * @return              true if it can be build; false otherwise
     */
    @Override
    public boolean willBuildObject(String serialized) {
        // Every exception is swallowed, so any failure of the full parse reads as false and
        // nothing is logged.
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(serialized) != null;
        }
        catch (Exception e) {
            // do nothing
        }
        return willBuildObject;
    }

}
