/*
 * Maps a user account to a JSON object keyed by the constants below and back, with null mapping to
 * null both ways. The email address travels as its Unicode string and is parsed back into an
 * InternetAddress on reading. The three role flags are stored as JSON booleans. On reading, the id
 * and the three flags are required, while contact id, names, hash and email may be absent.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.admin.User;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.json.simple.JSONObject;

/**
 * Converts User objects to and from JSON.
 */
public class UserConverter extends AbstractJsonConverter<User>
{
    /**
     * These constants are the JSON key names; changing one leaves data written under the old name
     * unreadable.
     */
    private static final String ID = "id";
    private static final String CONTACT_ID = "contact_id";
    private static final String USERNAME = "username";
    private static final String PASSWORD_HASH = "password_hash";
    private static final String GIVEN_NAME = "given_name";
    private static final String FAMILY_NAME = "family_name";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String IS_ADMINISTRATOR = "is_administrator";
    private static final String IS_TECHNICAL_SUPPORT = "is_technical_support";
    private static final String IS_PRODUCTION_SUPPORT = "is_production_support";

    @Override
    public JSONObject buildJSONObject(User object)
    {
        JSONObject json = null;
        if(object != null)
        {
            json = new JSONObject();
            json.put(ID, object.getId());
            json.put(CONTACT_ID, object.getContactId());
            json.put(USERNAME, object.getUsername());
            json.put(PASSWORD_HASH, object.getPasswordHash());
            json.put(GIVEN_NAME, object.getGivenName());
            json.put(FAMILY_NAME, object.getFamilyName());
            InternetAddress address = object.getEmailAddress();
            // toUnicodeString keeps non-ASCII characters in the personal name unencoded, and a
            // missing address is stored as an explicit null.
            json.put(EMAIL_ADDRESS, address != null ? address.toUnicodeString() : null);
            json.put(IS_ADMINISTRATOR, object.isAdministrator());
            json.put(IS_TECHNICAL_SUPPORT, object.isTechnicalSupport());
            json.put(IS_PRODUCTION_SUPPORT, object.isProductionSupport());
        }

        return json;
    }

    @Override
    public User buildObject(JSONObject json)
    {
        User user = null;
        if(json != null)
        {
            // The id is required: a missing key gives a null Number and a NullPointerException,
            // and a decimal such as 7.9 is truncated to 7.
            Integer id = ((Number)json.get(ID)).intValue();
            Number contactIdNumber = (Number)json.get(CONTACT_ID);
            // Contact id is optional; a missing or null entry stays null instead of failing.
            Integer contactId = contactIdNumber != null ? contactIdNumber.intValue() : null;
            String username = (String)json.get(USERNAME);
            String passwordHash = (String)json.get(PASSWORD_HASH);
            String givenName = (String)json.get(GIVEN_NAME);
            String familyName = (String)json.get(FAMILY_NAME);
            String addressString = (String)json.get(EMAIL_ADDRESS);
            InternetAddress emailAddress = null;
            try
            {
                // Text the InternetAddress constructor cannot parse raises AddressException, which
                // is rethrown as IllegalArgumentException quoting the text; a null entry leaves
                // the address null.
                emailAddress = addressString != null ? new InternetAddress(addressString) : null;
            }
            catch(AddressException address)
            {
                throw new IllegalArgumentException("Found invalid email address \"" + addressString + "\"");
            }
            // Unboxing makes each flag required: a missing key throws NullPointerException and a
            // non-boolean value throws ClassCastException.
            boolean isAdministrator = (Boolean)json.get(IS_ADMINISTRATOR);
            boolean isTechnicalSupport = (Boolean)json.get(IS_TECHNICAL_SUPPORT);
            boolean isProductionSupport = (Boolean)json.get(IS_PRODUCTION_SUPPORT);
            user = new User(
                id,
                contactId,
                username,
                passwordHash,
                givenName,
                familyName,
                emailAddress,
                isAdministrator,
                isTechnicalSupport,
                isProductionSupport);
        }

        return user;
    }
}
