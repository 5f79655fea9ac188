package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreEventsReply;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Class for converting {@link DataStoreEventsReply} messages to/from
 * {@link JSONObject}s for sending across socket connections.
 *
 * <p>A {@link DataStoreEventsReply} carries a list of events: the
 * {@link Resource}s added, updated, removed, checked out, checked in, locked
 * or unlocked, and the relationships added or removed.</p>
 */


public class DataStoreEventsReplyConverter extends MessageConverter<DataStoreEventsReply> {

    /**
     * These strings are the wire format shared by both ends. Renaming one breaks exchange with any
     * peer that still uses the old name.
     */
    public final static String NEXT_SEQUENCE_NUMBER_PROPERTY = "next_sequence_number";

    public final static String ADDED_RESOURCES_PROPERTY = "added_resources";
    public final static String UPDATED_RESOURCES_PROPERTY = "updated_resources";
    public final static String REMOVED_RESOURCES_PROPERTY = "removed_resources";

    public final static String CHECKED_OUT_RESOURCES_PROPERTY = "checked_out_resoures";
    public final static String CHECKED_IN_RESOURCES_PROPERTY = "checked_in_resources";

    public final static String LOCKED_RESOURCES = "locked_resources";
    public final static String UNLOCKED_RESOURCES = "unlocked_resources";

    public final static String ADDED_RELATIONSHIPS_PROPERTY = "added_relationships";
    public final static String REMOVED_RELATIONSHIPS_PROPERTY = "removed_relationships";

    /**
     * Each resource is sent as an object holding its class name under RESOURCE_TYPE and its
     * converted body under RESOURCE_OBJECT, so the receiver can rebuild the concrete type.
     */
    public final static String RESOURCE_TYPE = "resource_type";
    public final static String RESOURCE_OBJECT = "resource_object";

    /**
     * Each relationship is sent as one object whose key and value are each wrapped in the
     * RESOURCE_TYPE/RESOURCE_OBJECT form.
     */
    public final static String RESOURCE_MAP_KEY = "resource_map_key";
    public final static String RESOURCE_MAP_VALUE = "resource_map_value";

    private final ResourceConverter resources;

    public DataStoreEventsReplyConverter(final ResourceConverter resources) {

        super();

        // A null converter is rejected here instead of failing on the first resource.
        if (resources == null) {
            throw new NullPointerException("The resources argument can not be null.");
        }

        this.resources = resources;
    }

    @Override
    public JSONObject buildJSONObject(final DataStoreEventsReply object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            // All ten properties are always written. A null list or map from the reply is stored
            // as a JSON null, not as an empty array.
            json.put(NEXT_SEQUENCE_NUMBER_PROPERTY, object.getNextSequenceNumber());
            json.put(ADDED_RESOURCES_PROPERTY, buildResourceArray(object.getAddedResources()));
            json.put(UPDATED_RESOURCES_PROPERTY, buildResourceArray(object.getUpdatedResources()));
            json.put(REMOVED_RESOURCES_PROPERTY, buildResourceArray(object.getRemovedResources()));
            json.put(CHECKED_OUT_RESOURCES_PROPERTY, buildResourceArray(object.getCheckedOutResources()));
            json.put(CHECKED_IN_RESOURCES_PROPERTY, buildResourceArray(object.getCheckedInResources()));
            json.put(LOCKED_RESOURCES, buildResourceArray(object.getLockedResources()));
            json.put(UNLOCKED_RESOURCES, buildResourceArray(object.getUnlockedResources()));
            json.put(ADDED_RELATIONSHIPS_PROPERTY, buildResourceMapArray(object.getAddedRelationships()));
            json.put(REMOVED_RELATIONSHIPS_PROPERTY, buildResourceMapArray(object.getRemovedRelationships()));
        }

        return (json);
    }

    @Override
    public DataStoreEventsReply buildObject(JSONObject json) {

        DataStoreEventsReply reply = null;

        if (json != null) {

            String op = getOperation(json);

            if ((op != null) && (op.equals("data_store_events_reply"))) {

                // The sequence number is required. A missing property throws NullPointerException
                // when it is unboxed. Casting to Number accepts whichever integral type the JSON
                // parser produced.
                final long nextSequenceNumber = ((Number)json.get(NEXT_SEQUENCE_NUMBER_PROPERTY)).longValue();
                // A missing or null array comes back as a null list, not an empty one.
                final List<Resource> addedResources = buildResourceList((JSONArray)json.get(ADDED_RESOURCES_PROPERTY));
                final List<Resource> updatedResources = buildResourceList((JSONArray)json.get(UPDATED_RESOURCES_PROPERTY));
                final List<Resource> removedResources = buildResourceList((JSONArray)json.get(REMOVED_RESOURCES_PROPERTY));
                final List<Resource> checkedOutResources = buildResourceList((JSONArray) json.get(CHECKED_OUT_RESOURCES_PROPERTY));
                final List<Resource> checkedInResources = buildResourceList((JSONArray) json.get(CHECKED_IN_RESOURCES_PROPERTY));
                final List<Resource> lockedResources = buildResourceList((JSONArray)json.get(LOCKED_RESOURCES));
                final List<Resource> unlockedResources = buildResourceList((JSONArray)json.get(UNLOCKED_RESOURCES));
                final Map<Resource, Resource> addedRelationships = buildResourceMap((JSONArray) json.get(ADDED_RELATIONSHIPS_PROPERTY));
                final Map<Resource, Resource> removedRelationships = buildResourceMap((JSONArray) json.get(REMOVED_RELATIONSHIPS_PROPERTY));

                reply = new DataStoreEventsReply(nextSequenceNumber,
                        addedResources, updatedResources, removedResources,
                        checkedOutResources, checkedInResources,
                        lockedResources, unlockedResources,
                        addedRelationships, removedRelationships
                );
            }
        }

        return (reply);
    }

    /**
     * Helper for converting a list of {@link Resource}s to a {@link JSONArray}
     * object.
     *
     * @param list List of {@link Resource}s to be converted to a {@link JSONArray}
     *             object. Can be {@code null}.
     *
     * @return The converted input list (now a {@link JSONArray}). Can be {@code null}.
     */

    private JSONArray buildResourceArray(List<Resource> list) {

        JSONArray array = null;

        if (list != null) {

            array = new JSONArray();
            
            JSONObject resourceObject;

            // Every element must be non-null, because its runtime class is read.
            for(Resource resource : list) {

                resourceObject = new JSONObject();
                // Class#getName output is reversed by buildResourceType through Class.forName.
                // Renaming or moving a Resource class stops older payloads from being read.
                resourceObject.put(RESOURCE_TYPE, resource.getClass().getName());
                resourceObject.put(RESOURCE_OBJECT, resources.getJSONObject(resource));

                array.add(resourceObject);
            }
        }

        return (array);
    }

    /**
     * Helper for converting a {@link Map<Resource,Resource>} (where each
     * entry represents a relationship between the {@link Map#keySet()}
     * resource and the associated {@link Map#get(Object)} value for that
     * key)
     *
     * @param map Map of {@link Resource} to {@link Resource} reference (for
     *            example a reference relationship).
     *
     * @return The converted input {@link Map<Resource,Resource>} object. Can
     * be null.
     */

    private JSONArray buildResourceMapArray(Map<Resource, Resource> map) {

        JSONArray mapArray = null;

        if (map != null) {

            mapArray = new JSONArray();

            Resource key;
            Resource value;
            
            JSONObject resourceMapObject;
            JSONObject keyObject;
            JSONObject valueObject;

            // Pairs are written in the map's iteration order. The receiver rebuilds them into a
            // HashMap, so that order is not kept.
            for(Map.Entry<Resource,Resource> entry : map.entrySet()) {

                key = entry.getKey();
                value = entry.getValue();

                keyObject = new JSONObject();
                // Null keys or values throw NullPointerException here.
                keyObject.put(RESOURCE_TYPE, key.getClass().getName());
                keyObject.put(RESOURCE_OBJECT, resources.getJSONObject(key));

                valueObject = new JSONObject();
                valueObject.put(RESOURCE_TYPE, value.getClass().getName());
                valueObject.put(RESOURCE_OBJECT, resources.getJSONObject(value));

                resourceMapObject = new JSONObject();
                resourceMapObject.put(RESOURCE_MAP_KEY, keyObject);
                resourceMapObject.put(RESOURCE_MAP_VALUE, valueObject);

                mapArray.add(resourceMapObject);
            }
        }

        return (mapArray);
    }

    /**
     * Helper for converting a {@link JSONArray} to a {@link List<Resource>}
     * object.
     *
     * @param array {@link JSONArray} to be converted to a
     *                           {@link List<Resource>} object. Can be null.
     *
     * @return The converted input array (now a {@link List<Resource>}). Can be
     * null.
     */

    public List<Resource> buildResourceList(JSONArray array) {

        List<Resource> list = null;

        if (array != null) {

            list = new LinkedList<>();

            JSONObject resourceObject;

            // Every element must be a JSONObject, or a ClassCastException is thrown.
            for (Object elem : array) {

                resourceObject = (JSONObject)elem;

                try {

                    list.add(resources.getResource(
                            buildResourceType(resourceObject),
                            (JSONObject) resourceObject.get(RESOURCE_OBJECT))
                    );

                } catch (RuntimeException exception) {
                    
                    // The failing element is printed to standard output, and the exception is then
                    // rethrown unchanged.
                    System.out.println(resourceObject.toJSONString());
                    throw exception;
                }
            }
        }

        return (list);
    }

    /**
     * Helper for converting a {@link JSONArray} to a
     * {@link Map<Resource,Resource>} object.
     *
     * @param array The {@link JSONArray} to be converted to a
     *                            {@link Map<Resource,Resource>}, where each key of
     *                            the {@link Map} is the {@link Resource} doing the
     *                            referencing, and the value of each key is the target
     *                            {@link Resource} being referenced. Can be null.
     *
     * @return The converted input {@link JSONArray}. Can be null.
     */

    public Map<Resource, Resource> buildResourceMap(JSONArray array) {

        Map<Resource, Resource> map = null;

        if (array != null) {

            // If two pairs hold equal key resources, the later pair replaces the earlier one.
            map = new HashMap<Resource, Resource>();
            
            JSONObject resourceMapObject;
            JSONObject keyObject;
            JSONObject valueObject;

            for (Object elem : array) {

                resourceMapObject = (JSONObject)elem;
                // Both the key and the value are required. A missing one throws
                // NullPointerException when its body is read.
                keyObject = (JSONObject) resourceMapObject.get(RESOURCE_MAP_KEY);
                valueObject = (JSONObject) resourceMapObject.get(RESOURCE_MAP_VALUE);

                map.put(
                        resources.getResource(buildResourceType(keyObject), (JSONObject) keyObject.get(RESOURCE_OBJECT)),
                        resources.getResource(buildResourceType(valueObject), (JSONObject) valueObject.get(RESOURCE_OBJECT))
                );
            }
        }

        return (map);
    }

    /**
     * Helper for building back the resource types passed between the
     * client and server.
     *
     * @param resourceObject {@link JSONObject} in which resource properties
     *                                         are sent back and forth between
     *                                         the client and server.
     *
     * @return Accepts a {@link JSONObject} representing a resource and returns
     * the class for that resource. The {@link JSONObject} is expected to have
     * a {@code resource_type} property that references the class as a string
     * (from Class#getName()); invert this by getting the class. Can be null.
     *
     * @throws IllegalArgumentException when there was a problem obtaining the
     * {@code resourceObject} class from the given {@link JSONObject}.
     */

    @SuppressWarnings("unchecked")
    private Class<? extends Resource> buildResourceType(JSONObject resourceObject) {

        Class<? extends Resource> type = null;

        // A null object gives a null type, which is passed on to the resource converter as is.
        if(resourceObject != null) {

            try {

                // Passing false loads the class without running its static initializers.
                // asSubclass rejects any class that is not a Resource.
                type = Class.forName((String)resourceObject.get(RESOURCE_TYPE), false,
                        DataStoreEventsReplyConverter.class.getClassLoader()).asSubclass(Resource.class);

            } catch (ClassNotFoundException classNotFound) {
                
                // Both lookup failures surface as IllegalArgumentException, with the original
                // exception kept as the cause.
                throw new IllegalArgumentException(classNotFound);

            } catch (ClassCastException notAResource) {

                throw new IllegalArgumentException(notAResource);
            }
        }
        
        return type;
    }
}
