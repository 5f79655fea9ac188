package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Person;

import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A class to convert a List of Person objects to and from JSON and Java
 * serialization patterns.
 *
 */
public class PersonListConverter implements JSONListConverter<Person> {

    private final JSONConverter<Person> personConverter;

    /**
     * The constructor
     *
     * @param personConverter   The PersonConverter to use
     */
    public PersonListConverter(JSONConverter<Person> personConverter) {
        // Not checked for null. A null converter surfaces as NullPointerException at the first
        // element converted; null or empty lists never touch it.
        this.personConverter = personConverter;
    }

    /**
     * A method to convert a List of Person objects to a String-based version.
     *
     * @param object    The List of Person objects to convert, or null
     * @return          The String-based version of the list, or null
     */
    @Override
    public String buildString(List<Person> object) {
        JSONArray array = buildJSONArray(object);
        // Passes null through, so a null list comes out as null rather than the text "null".
        return (array != null)?(array.toJSONString()):(null);
    }

    /**
     * A method to convert a List of Person objects to a JSONArray.
     *
     * @param object    The List of Person objects to convert
     * @return          The JSONArray version of the list
     */
    @Override
    public JSONArray buildJSONArray(List<Person> object) {
        JSONArray array = null;
        // A null list maps to null, and an empty list gives an empty array.
        if (object != null) {
            array = new JSONArray();
            for(Person person : object) {
                array.add(personConverter.buildJSONObject(person));
            }
        }
        return array;
    }

    /**
     * A method to create a List of Person objects from a String.
     *
     * @param string    The String-based version of the list
     * @return          The resulting List of Person objects
     * @throws IllegalArgumentException if the String does not represent a list
     *              of Persons
     */
    @Override
    public List<Person> buildObject(String string) {
        JSONArray array = null;
        try {
            // Text that is valid JSON but not an array fails this cast with ClassCastException.
            array = (JSONArray)JSONValue.parseWithException(string);
        }
        catch (ParseException pe) {
            throw new IllegalArgumentException(String.format(
                    "\"%s\" is not a valid List<Person>.", string));
        }

        return buildObject(array);
    }

    /**
     * A method to create a List of Person objects from a JSONArray.
     *
     * @param json    The JSONArray version of the list
     * @return          The resulting List of Person objects
     * @throws IllegalArgumentException if the JSONArray does not represent a
     * list of Persons
     */
    @Override
    public List<Person> buildObject(JSONArray json) {
        List<Person> people = null;
        if (json != null) {
            people = new LinkedList<Person>();
            // The array order is kept. Elements that are not JSON objects throw
            // ClassCastException.
            for(Object obj : json) {
                people.add(personConverter.buildObject((JSONObject)obj));
            }
        }
        return people;
    }

    /**
     * A convenience method that will return true if the string passed can be
     * parsed into a list of person objects, given this converter.
     *
     * @param string        The string to evaluate
     * @return              true if it can be build; false otherwise
     */
    @Override
    public boolean willBuildObject(String string) {
        // Any failure, including a failed cast, reads as false and nothing is logged.
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        }
        catch (Exception e) {
            // do nothing
        }
        return willBuildObject;
    }
}
