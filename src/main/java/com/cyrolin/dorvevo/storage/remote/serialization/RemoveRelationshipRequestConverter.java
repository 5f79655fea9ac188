/*
 * Serializes a request to unlink a child resource from a parent resource. For each side it writes
 * the runtime class name beside properties produced by the converter that the shared
 * JSONConverterService returns for that resource. To read, it loads each stored class name,
 * verifies that it is a Resource subtype and asks the service for that class's converter to
 * rebuild the properties. Session and batch ids come from helpers inherited from RequestConverter.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRelationshipRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class RemoveRelationshipRequestConverter extends RequestConverter<RemoveRelationshipRequest>
{
	/**
	 * Each class-name key is paired with a properties key; the reader needs both entries of a pair
	 * to rebuild the parent or the child.
	 */
	public static final String PARENT_TYPE_PROPERTY = "parent_type";
	public static final String PARENT_PROPERTY = "parent";
	public static final String CHILD_TYPE_PROPERTY = "child_type";
	public static final String CHILD_PROPERTY = "child";

	private final JSONConverterService jcService;

	public RemoveRelationshipRequestConverter(JSONConverterService jcService)
	{
		this.jcService = jcService;
	}

	@Override
    public JSONObject buildJSONObject(RemoveRelationshipRequest object)
    {
        JSONObject jsonObject = new JSONObject();
        if (object != null)
        {
        	jsonObject = new JSONObject();

        	setMessageProperties(jsonObject, object);

        	// Write the parent type and properties.
			jsonObject.put(PARENT_TYPE_PROPERTY, object.getParent().getClass().getName());
			// This resolves to the private overload for Resource, so the converter for the nested
			// value is chosen by the service.
			jsonObject.put(PARENT_PROPERTY, buildJSONObject(object.getParent()));

			// Write the child type and properties.
			jsonObject.put(CHILD_TYPE_PROPERTY, object.getChild().getClass().getName());
			jsonObject.put(CHILD_PROPERTY, buildJSONObject(object.getChild()));
        }

        return jsonObject;
    }

	@Override
    public RemoveRelationshipRequest buildObject(JSONObject jsonObject)
    {
        RemoveRelationshipRequest object = null;
        if (jsonObject != null)
        {
            String operation = getOperation(jsonObject);
            if (operation != null && operation.equals("remove_relationship_request"))
            {
            	UUID sessionId = getSessionId(jsonObject);
                UUID batchId = getBatchId(jsonObject);

                // Create the parent.
                final Resource parent = buildResource(buildType(jsonObject, PARENT_TYPE_PROPERTY), (JSONObject)jsonObject.get(PARENT_PROPERTY));

                // Create the child.
                final Resource child = buildResource(buildType(jsonObject, CHILD_TYPE_PROPERTY), (JSONObject)jsonObject.get(CHILD_PROPERTY));

                object = new RemoveRelationshipRequest(sessionId, batchId, parent, child);
            }
        }

        return object;
    }

	private <T extends Resource> JSONObject buildJSONObject(T resource)
	{
		// The lookup uses the resource instance, so the converter fits the runtime class name
		// stored next to these properties.
		return jcService.getConverter(resource).buildJSONObject(resource);
	}

	private <T extends Resource> T buildResource(Class<T> type, JSONObject jsonObject)
	{
		// The converter is selected by the class that buildType loaded from the stored name.
		return jcService.getConverter(type).buildObject(jsonObject);
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Resource> buildType(JSONObject jsonObject, String property)
	{
		try
		{
			// With initialize set to false, static initializers of the named class do not run
			// before the Resource check; the name is resolved with this converter's class loader.
			Class<?> type = Class.forName((String)jsonObject.get(property), false, RemoveRelationshipRequestConverter.class.getClassLoader());
			// Rejecting other classes here keeps asSubclass from throwing ClassCastException and
			// restricts the stored name to Resource types.
			if (!Resource.class.isAssignableFrom(type))
			{
				throw new IllegalArgumentException(String.format("%s is not a Resource type.", type.getName()));
			}
			return type.asSubclass(Resource.class);
		}
		catch (ClassNotFoundException classNotFound)
		{
			// An unknown class name is reported as IllegalArgumentException, the same unchecked
			// type thrown for a non-Resource class.
			throw new IllegalArgumentException(classNotFound);
		}
	}
}
