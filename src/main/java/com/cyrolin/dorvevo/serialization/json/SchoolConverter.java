/*
 * Converts School objects to and from JSON objects and strings. Name, phone, fax and enrollment
 * are stored directly, the address goes through the injected Address converter, and the last day
 * of school is stored as formatted text. The string methods parse or serialize and then hand off
 * to the JSONObject methods. willBuildObject runs buildObject(String) and logs a warning when it
 * throws. Every field may be null in both directions, but a date that is present must parse with
 * the shared formatter.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.School;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class SchoolConverter implements JSONConverter<School>
{
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private static final String PHONE = "phone";
    private static final String FAX = "fax";
    private static final String ENROLLMENT = "enrollment";
    private static final String LAST_DAY_OF_SCHOOL = "last_day_of_school";
    
    /**
     * Long date and long time in English carry seconds and a time zone name but no milliseconds,
     * so a date read back is truncated to whole seconds.
     */
    private static final DateFormat FORMAT = DateFormat.getDateTimeInstance(
            DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH);
    
    private final JSONConverter<Address> addresses;
    private final Logger logger;
    
    public SchoolConverter(JSONConverter<Address> addresses) 
    {
        this.addresses = Preconditions.checkNotNull(addresses);
        this.logger = Logger.getLogger(SchoolConverter.class.getName());
    }
    
    @Override
    public String buildString(School object) {
        String jsonString = null;
        JSONObject jsonObject = buildJSONObject(object);
        
        if(jsonObject != null)
        {
            jsonString = jsonObject.toJSONString();
        }
        
        return jsonString;
    }

    @Override
    public School buildObject(String string) {
        School school = null;
        
        // A null string gives a null School without parsing, so willBuildObject(null) returns
        // true.
        if(string != null)
        {
            try
            {
                school = buildObject((JSONObject)JSONValue.parseWithException(string));
            }
            catch(ParseException parse)
            {
                throw new IllegalArgumentException("The string argument is not a valid School", parse);
            }
        }
        
        return school;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try
        {
            buildObject(string);
            willBuildObject = true;
        }
        catch(Exception generic)
        {
            logger.log(Level.WARNING, "The string argument is not a valid School.", generic);
        }
        return willBuildObject;
    }

    @Override
    public JSONObject buildJSONObject(School object) {
        JSONObject json = null;
        
        if(object != null)
        {
            json = new JSONObject();
            json.put(NAME, object.getName());
            json.put(ADDRESS, addresses.buildJSONObject(object.getAddress()));
            json.put(PHONE, object.getPhoneNumber());
            json.put(FAX, object.getFaxNumber());
            json.put(ENROLLMENT, object.getEnrollment());
            
            Date lastDay = object.getLastDayOfSchool();
            
            // A null date is stored as a JSON null, so the key is still written, and buildObject
            // reads it back as null.
            json.put(LAST_DAY_OF_SCHOOL, lastDay != null ? FORMAT.format(lastDay) : null);
        }
        
        return json;
    }

    @Override
    public School buildObject(JSONObject json) {
        School object = null;
        
        if(json != null)
        {
            String name = (String)json.get(NAME);
            
            JSONObject addressObject = (JSONObject)json.get(ADDRESS);
            
            Address address = null;
            
            // The address converter is called only when the entry is present and not null;
            // otherwise address stays null.
            if(addressObject != null)
            {
                address = addresses.buildObject(addressObject);
            }
            
            String phone = (String)json.get(PHONE);
            String fax = (String)json.get(FAX);
            
            Number enrollmentNumber = (Number)json.get(ENROLLMENT);
            // Parsed whole numbers arrive as Long, so the value is narrowed through Number: 1200
            // becomes Integer 1200, and a decimal such as 1200.7 is cut to 1200.
            Integer enrollment = enrollmentNumber != null ? enrollmentNumber.intValue() : null;
            
            String dateField = (String)json.get(LAST_DAY_OF_SCHOOL);
            
            Date lastDay = null;
            
            if(dateField != null)
            {
                try
                {
                    lastDay = FORMAT.parse(dateField);
                }
                catch(java.text.ParseException e)
                {
                    // A date string that the formatter cannot read is rethrown as
                    // IllegalArgumentException, the same type that a malformed JSON string
                    // produces.
                    throw new IllegalArgumentException(e);
                }
            }
            
            object = new School(name, address, phone, fax, enrollment, lastDay);
        }
        
        return object;
    }
}
