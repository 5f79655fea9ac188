/*
 * Serializes a request that links a parent resource to a child resource. Each resource is written
 * as two entries: its runtime class name and its properties, which come from whichever converter
 * the shared JSONConverterService returns for that resource. Reading reverses this. The class name
 * is loaded and checked to be a Resource subtype, then the service supplies a converter for that
 * class to rebuild the properties. Session and batch ids are read through helpers inherited from
 * RequestConverter.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.message.PutRelationshipRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class PutRelationshipRequestConverter extends RequestConverter<PutRelationshipRequest>
{
	/**
	 * The four keys pair a class name with the serialized resource, one pair for the parent and
	 * one for the child; the reader depends on both entries of each pair.
	 */
	public static final String PARENT_TYPE_PROPERTY = "parent_type";
	public static final String PARENT_PROPERTY = "parent";
	public static final String CHILD_TYPE_PROPERTY = "child_type";
	public static final String CHILD_PROPERTY = "child";

	private final JSONConverterService jcService;

	public PutRelationshipRequestConverter(JSONConverterService jcService)
	{
		this.jcService = jcService;
	}

	@Override
    public JSONObject buildJSONObject(PutRelationshipRequest object)
    {
        JSONObject jsonObject = new JSONObject();
        if (object != null)
        {
        	jsonObject = new JSONObject();

        	setMessageProperties(jsonObject, object);

        	// Write the parent type and properties.
			jsonObject.put(PARENT_TYPE_PROPERTY, object.getParent().getClass().getName());
			// This call resolves to the private overload that takes a Resource, so the converter
			// is chosen by the service rather than by this class.
			jsonObject.put(PARENT_PROPERTY, buildJSONObject(object.getParent()));

			// Write the child type and properties.
			jsonObject.put(CHILD_TYPE_PROPERTY, object.getChild().getClass().getName());
			jsonObject.put(CHILD_PROPERTY, buildJSONObject(object.getChild()));
        }

        return jsonObject;
    }

	@Override
    public PutRelationshipRequest buildObject(JSONObject jsonObject)
    {
        PutRelationshipRequest object = null;
        if (jsonObject != null)
        {
            String operation = getOperation(jsonObject);
            if (operation != null && operation.equals("put_relationship_request"))
            {
            	UUID sessionId = getSessionId(jsonObject);
                UUID batchId = getBatchId(jsonObject);

                // Create the parent.
                final Resource parent = buildResource(buildType(jsonObject, PARENT_TYPE_PROPERTY), (JSONObject)jsonObject.get(PARENT_PROPERTY));

                // Create the child.
                final Resource child = buildResource(buildType(jsonObject, CHILD_TYPE_PROPERTY), (JSONObject)jsonObject.get(CHILD_PROPERTY));

                object = new PutRelationshipRequest(sessionId, batchId, parent, child);
            }
        }

        return object;
    }

	private <T extends Resource> JSONObject buildJSONObject(T resource)
	{
		// The converter is looked up from the resource instance, so it matches the runtime class
		// name written beside the properties.
		return jcService.getConverter(resource).buildJSONObject(resource);
	}

	private <T extends Resource> T buildResource(Class<T> type, JSONObject jsonObject)
	{
		// The type comes from buildType, so the converter is selected by the class name that was
		// stored with the resource.
		return jcService.getConverter(type).buildObject(jsonObject);
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Resource> buildType(JSONObject jsonObject, String property)
	{
		try
		{
			// Passing false for initialize means the named class's static initializers do not run
			// before the Resource check below; the class is resolved through this converter's own
			// class loader.
			Class<?> type = Class.forName((String)jsonObject.get(property), false, PutRelationshipRequestConverter.class.getClassLoader());
			// Checking here keeps asSubclass from throwing ClassCastException and limits the
			// stored name to Resource types, such as a subclass of Resource.
			if (!Resource.class.isAssignableFrom(type))
			{
				throw new IllegalArgumentException(String.format("%s is not a Resource type.", type.getName()));
			}
			return type.asSubclass(Resource.class);
		}
		catch (ClassNotFoundException classNotFound)
		{
			// A class name that cannot be found becomes an IllegalArgumentException, the same
			// unchecked type used for a non-Resource class.
			throw new IllegalArgumentException(classNotFound);
		}
	}
}
