/*
 * Maps an Address to a flat JSON object of five string entries and back. The string methods wrap
 * the JSONObject methods with json-simple's serializer and parser, and pass null through as null.
 * willBuildObject attempts a full build and turns any exception into false after logging it.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.AddressType;
import com.cyrolin.dorvevo.export.Address;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converter for the Address class.
 */
public class AddressConverter implements JSONConverter<Address>
{
    /**
     * Keys of the JSON form. If any is renamed, previously written strings read back with null for
     * that field, because json.get returns null for an absent key.
     */
    private static final String ADDRESS_TYPE = "address_type";
    private static final String ADDRESS = "address";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String ZIP = "zip";

    private final Logger logger = Logger.getLogger(AddressConverter.class.getName());

    public String buildString(Address object)
    {
        String jsonString = null;
        JSONObject jsonObject = buildJSONObject(object);

        if (jsonObject != null)
        {
            jsonString = jsonObject.toJSONString();
        }

        return jsonString;
    }

    public Address buildObject(String string)
    {
        Address address = null;
        if (string != null)
        {
            try
            {
                address = buildObject((JSONObject)JSONValue.parseWithException(string));
            }
            catch (ParseException parse)
            {
                // Only JSON syntax errors are wrapped here. An unknown address type or a
                // non-string value fails later, in the JSONObject overload, with its own
                // exception.
                throw new IllegalArgumentException("The string argument is not a valid Address", parse);
            }
        }

        return address;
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
            logger.log(Level.WARNING, "The string argument is not a valid Address.", generic);
        }

        return willBuildObject;
    }

    public JSONObject buildJSONObject(Address object)
    {
        JSONObject json = null;
        if (object != null)
        {
            json = new JSONObject();
            AddressType addressType = object.getAddressType();
            // Stored by name() so that AddressType.valueOf can restore it; a null type is written
            // as JSON null.
            json.put(ADDRESS_TYPE, addressType != null ? addressType.name() : null);
            json.put(ADDRESS, object.getAddress());
            json.put(CITY, object.getCity());
            json.put(STATE, object.getState());
            json.put(ZIP, object.getZip());
        }

        return json;
    }

    public Address buildObject(JSONObject json)
    {
        Address object = null;
        if (json != null)
        {
            String addressTypeValue = (String)json.get(ADDRESS_TYPE);
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other string, which willBuildObject reports as false.
            AddressType addressType = addressTypeValue != null ? AddressType.valueOf(addressTypeValue) : null;
            String address = (String)json.get(ADDRESS);
            String city = (String)json.get(CITY);
            String state = (String)json.get(STATE);
            String zip = (String)json.get(ZIP);
            // Each missing key reaches the Address constructor as null, so a JSON object holding
            // none of these entries still produces an Address.
            object = new Address(addressType, address, city, state, zip);
        }

        return object;
    }
}
