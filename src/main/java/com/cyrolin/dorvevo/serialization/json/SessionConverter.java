/*
 * Converts Session objects to and from JSON. The id is written as a UUID string, the data-store
 * handle and user as nested objects built by the injected converters, and the start and
 * last-activity times as formatted date strings. Each field has a get/set helper pair using the
 * same key, so changing a field's encoding means changing both. buildObject requires all five
 * fields and throws IllegalStateException on the first one that is missing. Dates go through one
 * shared SimpleDateFormat, which is not thread-safe, so every use locks on it.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.simple.JSONObject;

public class SessionConverter extends AbstractJsonConverter<Session> {

    /**
     * The pattern writes three-digit milliseconds and a numeric zone offset such as +0100. Any
     * other code using this shared public instance must also synchronize on it, as getDate and
     * setDate do.
     */
    public static final DateFormat CONVERTER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private static final String ID = "id",
            HANDLE = "handle",
            USER = "user",
            STARTED = "started",
            LAST_ACTIVITY = "last_activity";
    
    private final JSONConverter<DataStoreHandle> handles;
    private final JSONConverter<User> users;

    public SessionConverter(JSONConverter<DataStoreHandle> handles, JSONConverter<User> users) {
        this.handles = Preconditions.checkNotNull(handles);
        this.users = Preconditions.checkNotNull(users);
    }

    @Override
    public JSONObject buildJSONObject(Session object) {
        JSONObject json = null;
        if (object != null) {
            json = new JSONObject();
            // The "ObjectType" entry is written for readers of the JSON, but buildObject never
            // checks it.
            setClass(json, "ObjectType", Session.class);
            setUuid(json, ID, object.getId());
            setDataStoreHandle(json, HANDLE, object.getHandle());
            setUser(json, USER, object.getUser());
            setDate(json, STARTED, object.getStarted());
            setDate(json, LAST_ACTIVITY, object.getLastActivity());
        }
        return json;
    }

    @Override
    public Session buildObject(JSONObject json) {
        Session session = null;
        if (json != null) {
            UUID id = getUuid(json, ID);
            // Missing fields raise IllegalStateException with no message, checked in field order:
            // id, handle, user, started, last activity.
            Preconditions.checkState(id != null);
            DataStoreHandle handle = getDataStoreHandle(json, HANDLE);
            Preconditions.checkState(handle != null);
            User user = getUser(json, USER);
            Preconditions.checkState(user != null);
            Date started = getDate(json, STARTED);
            Preconditions.checkState(started != null);
            Date lastActivity = getDate(json, LAST_ACTIVITY);
            Preconditions.checkState(lastActivity != null);
            session = new Session(id, handle, user, started, lastActivity);
        }
        return session;
    }
    
    private void setClass(JSONObject json, String key, Class<?> klass) {
        json.put(key, klass != null ? klass.getName() : null);
    }
    
    private UUID getUuid(JSONObject json, String key) {
        String property = json != null ? (String) json.get(key) : null;
        return property != null ? UUID.fromString(property) : null;
    }
    
    private void setUuid(JSONObject json, String key, UUID value) {
        json.put(key, value != null ? value.toString() : null);
    }
    
    private DataStoreHandle getDataStoreHandle(JSONObject json, String key) {
        JSONObject property = json != null ? (JSONObject) json.get(key) : null;
        // Because handles is checked non-null in the constructor, a missing entry is passed to
        // handles.buildObject as null. That converter decides the result, and the null check in
        // buildObject then applies. getUser, by contrast, returns null itself.
        return handles != null ? handles.buildObject(property) : null;
    }
    
    private void setDataStoreHandle(JSONObject json, String key, DataStoreHandle value) {
        json.put(key, value != null ? handles.buildJSONObject(value) : null);
    }
    
    private User getUser(JSONObject json, String key) {
        JSONObject property = json != null ? (JSONObject) json.get(key) : null;
        return property != null ? users.buildObject(property) : null;
    }
    
    private void setUser(JSONObject json, String key, User value) {
        json.put(key, value != null ? users.buildJSONObject(value) : null);
    }
    
    private Date getDate(JSONObject json, String key) {
        String property = json != null ? (String) json.get(key) : null;
        try {
            synchronized (CONVERTER_DATE_FORMAT) {
                // The lock covers parsing. Text that does not match the pattern becomes an
                // IllegalArgumentException quoting the received string.
                return property != null ? CONVERTER_DATE_FORMAT.parse(property) : null;
            }
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Received invalid date \""+property+"\"");
        }
    }
    
    private void setDate(JSONObject json, String key, Date value) {
        synchronized (CONVERTER_DATE_FORMAT) {
            json.put(key, value != null ? CONVERTER_DATE_FORMAT.format(value) : null);
        }
    }
}
