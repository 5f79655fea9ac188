package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.storage.remote.message.ResourceListReply;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Represent a reply that contains a list of resources.  The resource
 * type is represented in the reply.
 */
public abstract class ResourceListReplyConverter <T extends Reply> 
extends MessageConverter<T> {

	private final JSONConverterService service;

	public ResourceListReplyConverter(JSONConverterService service) {
		this.service = service;
	}

	/**
	 * "type" holds the fully qualified class name, which getType resolves with Class.forName, so
	 * both ends need the same class names. A null getType() throws NullPointerException here.
	 */
	@Override
	public void setMessageProperties(JSONObject json, Message message) {
		super.setMessageProperties(json, message);
		ResourceListReply reply = (ResourceListReply) message;
		json.put("type", reply.getType().getName());
		json.put("list", 
				buildResourceArray(reply.getType(), reply.getResources()));
	}

	/**
	 * Get the resource type for this reply.
	 * @param json the JSON representation of this reply.
	 * @return class for the resource type in this reply.
	 */
	protected Class<? extends Resource> getType(JSONObject json) {
		// Returns null rather than throwing when the named class is not found, so callers must
		// check the result before using it. A missing "type" key makes Class.forName throw
		// NullPointerException, which is not caught.
		Class<? extends Resource> type = null;
		try {
			type = (Class<? extends Resource>) 
					Class.forName((String) json.get("type"));
		} catch(ClassNotFoundException classNotFound) {
			// no logging here.
		}
		return type;
	}

	/**
	 * Get the list of resources for this reply.
	 * @param type the type of resource in the reply.
	 * @param json the JSON representation of the reply.
	 * @return a list of resources returned in this reply.
	 */
	protected List<? extends Resource> getResourceList(
			Class<? extends Resource> type, JSONObject json) {
		// Returns null, not an empty list, when "list" is absent.
		List<? extends Resource> resources = null;
		JSONArray array = (JSONArray) json.get("list");
		if (array != null) {
			resources = service.getListConverter(type).buildObject(array);
		}
		return resources;
	}

	/**
	 * Convert a list of objects, known to be of the specified
	 * type, to a JSONArray.
	 * @param type the runtime class of the elements.
	 * @param resources a list of objects.
	 * @return the JSON representation of the resources.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray buildResourceArray(Class<?> type, List resources) {
		// Each branch passes a class literal so getListConverter gets a compile-time element type;
		// the untyped list goes through the unchecked call. A null list or a type with no branch
		// leaves the array null, so "list" is written as null. A new resource type needs its own
		// branch here.
		JSONArray array = null;
		if (resources != null) {
			if (Category.class.equals(type)) {
				array = service.getListConverter(Category.class).buildJSONArray
						(resources);
			} else if (Cover.class.equals(type)) {
				array = service.getListConverter(Cover.class).buildJSONArray
						(resources);
			} else if (ExportProperties.class.equals(type)) {
				array = service.getListConverter(ExportProperties.class).buildJSONArray
						(resources);
			} else if (Page.class.equals(type)) {
				array = service.getListConverter(Page.class).buildJSONArray
						(resources);
			} else if (Person.class.equals(type)) {
				array = service.getListConverter(Person.class).buildJSONArray
						(resources);
			} else if (Picture.class.equals(type)) {
				array = service.getListConverter(Picture.class).buildJSONArray
						(resources);
			} else if (PortraitGroup.class.equals(type)) {
				array = service.getListConverter(PortraitGroup.class).buildJSONArray
						(resources);
			} else if (ResourceUsage.class.equals(type)) {
				array = service.getListConverter(ResourceUsage.class).buildJSONArray
						(resources);
			} else if (Tag.class.equals(type)) {
				array = service.getListConverter(Tag.class).buildJSONArray
						(resources);
			} else if (Template.class.equals(type)) {
				array = service.getListConverter(Template.class).buildJSONArray
						(resources);
			} else if (Typeface.class.equals(type)) {
				array = service.getListConverter(Typeface.class).buildJSONArray
						(resources);
			} else if (YearbookProperties.class.equals(type)) {
				array = service.getListConverter(YearbookProperties.class).buildJSONArray
						(resources);
			}
		}
		return array;
	}
}
