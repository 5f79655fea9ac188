/*
 * Maps a Contact to a flat JSON object of five strings and back. The email address is stored as
 * text and parsed into an InternetAddress when reading. The string methods wrap the JSONObject
 * methods with json-simple's serializer and parser and pass null through as null. willBuildObject
 * attempts a full build and reports any exception as false after logging it.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.export.Contact;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converter for the Contact class.
 */
public class ContactConverter implements JSONConverter<Contact>
{
    /**
     * Keys of the JSON form; the stored strings must stay the same for existing data to read back.
     */
    private static final String TITLE = "title";
    private static final String NAME = "name";
    private static final String WORK_PHONE = "work_phone";
    private static final String CELL_PHONE = "cell_phone";
    private static final String EMAIL_ADDRESS = "email_address";

    private final Logger logger = Logger.getLogger(ContactConverter.class.getName());

    public String buildString(Contact object)
    {
        String jsonString = null;
        JSONObject jsonObject = buildJSONObject(object);

        // A null contact gives a null JSONObject and so a null string.
        if (jsonObject != null)
        {
            jsonString = jsonObject.toJSONString();
        }

        return jsonString;
    }

    public Contact buildObject(String string)
    {
        Contact contact = null;
        if (string != null)
        {
            try
            {
                contact = buildObject((JSONObject)JSONValue.parseWithException(string));
            }
            catch (ParseException parse)
            {
                // Only JSON syntax errors are wrapped here. An email entry that cannot be parsed
                // fails later, as an IllegalArgumentException from the JSONObject overload.
                throw new IllegalArgumentException("The string argument is not a valid Contact", parse);
            }
        }

        return contact;
    }

    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            // The result is ignored and only an escaping exception matters, so a null string,
            // which builds to null, counts as buildable.
            buildObject(string);
            willBuildObject = true;
        }
        catch (Exception generic)
        {
            logger.log(Level.WARNING, "The string argument is not a valid Contact.", generic);
        }

        return willBuildObject;
    }

    public JSONObject buildJSONObject(Contact object)
    {
        JSONObject json = null;
        if (object != null)
        {
            json = new JSONObject();
            json.put(TITLE, object.getTitle());
            json.put(NAME, object.getName());
            json.put(WORK_PHONE, object.getWorkPhone());
            json.put(CELL_PHONE, object.getCellPhone());
            InternetAddress email = object.getEmailAddress();
            // Stored as text that the reader hands back to the InternetAddress constructor; a
            // missing address is written as JSON null.
            json.put(EMAIL_ADDRESS, email != null ? email.toUnicodeString() : null);
        }

        return json;
    }

    public Contact buildObject(JSONObject json)
    {
        Contact contact = null;
        if (json != null)
        {
            String title = (String)json.get(TITLE);
            String name = (String)json.get(NAME);
            String work = (String)json.get(WORK_PHONE);
            String cell = (String)json.get(CELL_PHONE);
            String emailField = (String)json.get(EMAIL_ADDRESS);
            InternetAddress email = null;

            // An absent or null email entry leaves the address null rather than failing.
            if (emailField != null)
            {
                try
                {
                    email = new InternetAddress(emailField);
                }
                catch (AddressException e)
                {
                    // The AddressException becomes the cause, so callers see
                    // IllegalArgumentException here as they do for other malformed input.
                    throw new IllegalArgumentException(e);
                }
            }

            // Any other missing key is passed to the constructor as null.
            contact = new Contact(title, name, work, cell, email);
        }

        return contact;
    }
}
