/*
 * Converts a data store list request to and from flat JSON properties: a username, a password and
 * a major version. A null input or a different operation name yields null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.DataStoreListRequest;

import org.json.simple.JSONObject;

public class DataStoreListRequestConverter extends MessageConverter<DataStoreListRequest> {

    public static final String
        USERNAME_PROPERTY = "username",
        PASSWORD_PROPERTY = "password",
        MAJOR_VERSION_PROPERTY = "major_version";

    @Override
    public JSONObject buildJSONObject(final DataStoreListRequest object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            json.put(USERNAME_PROPERTY, object.getUsername());
            json.put(PASSWORD_PROPERTY, object.getPassword());
            json.put(MAJOR_VERSION_PROPERTY, object.getMajorVersion());
        }

        return (json);
    }

    @Override
    public DataStoreListRequest buildObject(final JSONObject json) {

        DataStoreListRequest request = null;

        if (json != null) {

            final String op = getOperation(json);

            if ((op != null) && (op.equals("data_store_list_request"))) {

                final String 
                	username = (String)json.get(USERNAME_PROPERTY), 
                	password = (String)json.get(PASSWORD_PROPERTY);
                
                // Reading as Number accepts both Integer and Long values.
                final Number majorVersion = (Number)json.get(MAJOR_VERSION_PROPERTY);
                
                // An absent major version falls back to 11. A present one is narrowed with
                // intValue, so a parsed Long 12 becomes int 12. A missing username or password
                // stays null.
                request = new DataStoreListRequest(
                		username, 
                		password, 
                		majorVersion == null ? 11 : majorVersion.intValue());
            }
        }

        return request;
    }

}
