/*
 * Keeps an in-memory index of one data store's resources, their tag and category relations, and
 * the attachment paths of each resource, and converts that index to and from a single JSON object.
 * One constructor starts an empty index for a given handle. The other rebuilds an index from JSON
 * read from a Reader, using the converter service for resources and the private parsers for the
 * relation and attachment maps. Resources are held in one list per concrete class, and relations
 * are maps from a tag or category UUID to resource UUIDs; the lookups join those UUIDs back to the
 * lists. writeTo emits the same keys that the reading constructor reads.
 */
package com.cyrolin.dorvevo.storage.jar;

import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class JarDataStoreIndex {

	/**
	 * Keys of the top-level JSON object. writeTo and the reading constructor spell these keys as
	 * string literals rather than using the constants, so editing a constant here alone does not
	 * change the file format.
	 */
	public static final String DATA_STORE_HANDLE = "data_store_handle";

	public static final String CATEGORIES = "categories";

	public static final String COVERS = "covers";

	public static final String EXPORT_PROPERTIES = "export_properties";

	public static final String PAGES = "pages";

	public static final String PEOPLE = "people";

	public static final String PICTURES = "pictures";

	public static final String PORTRAIT_GROUPS = "portrait_groups";

	public static final String TAGS = "tags";

	public static final String TEMPLATES = "templates";

	public static final String TYPEFACES = "typefaces";

	public static final String YEARBOOK_PROPERTIES = "yearbook_properties";

	public static final String TAGGED_PEOPLE = "tagged_people";

	public static final String TAGGED_PICTURES = "tagged_pictures";

	public static final String TAGGED_TEMPLATES = "tagged_templates";

	public static final String TAGGED_TYPEFACES = "tagged_typefaces";

	public static final String CATEGORIZED_PORTRAIT_GROUPS = "categorized_portrait_groups";

	public static final String CATEGORIZED_TAGS = "categorized_tags";

	public static final String ATTACHMENTS = "attachments";

	/**
	 * Identifies the store this index describes; it is set once by either constructor and never
	 * replaced.
	 */
	private final DataStoreHandle handle;

	/**
	 * Each resource class has its own list; in an empty index these start as LinkedLists, and when
	 * read from JSON they are whatever the list converter builds.
	 */
	private final List<Category> categories;

	private final List<Cover> covers;

	private final List<ExportProperties> exportProperties;

	private final List<Page> pages;

	private final List<Person> people;

	private final List<Picture> pictures;

	private final List<PortraitGroup> portraitGroups;

	private final List<Tag> tags;

	private final List<Template> templates;

	private final List<Typeface> typefaces;

	private final List<YearbookProperties> yearbookProperties;

	/**
	 * Maps a tag UUID to the UUIDs of the people carrying that tag; the list keeps insertion order
	 * and may hold repeats.
	 */
	private final Map<UUID, List<UUID>> taggedPeople;

	private final Map<UUID, List<UUID>> taggedPictures;

	private final Map<UUID, List<UUID>> taggedTemplates;

	private final Map<UUID, List<UUID>> taggedTypefaces;

	/**
	 * Maps a category UUID to the UUIDs of portrait groups in that category, filled the same way
	 * as the tag maps.
	 */
	private final Map<UUID, List<UUID>> categorizedPortraitGroups;

	private final Map<UUID, List<UUID>> categorizedTags;

	/**
	 * Maps a resource UUID to its own map from attachment key to stored path.
	 */
	private final Map<UUID, Map<String,String>> attachments;

	private final JSONConverterService converterService;

	/**
	 * Builds an empty index: both arguments are checked for null first, and every list and map
	 * starts empty.
	 */
	protected JarDataStoreIndex(final DataStoreHandle handle, final JSONConverterService converterService) {
		super();
		if (handle == null) {
			throw new NullPointerException("The handle argument can not be null.");
		}
		this.handle = handle;

		if (converterService == null) {
			throw new NullPointerException("The converterService argument can not be null.");
		}
		this.converterService = converterService;

		this.categories = new LinkedList<Category>();
		this.covers = new LinkedList<Cover>();
		this.exportProperties = new LinkedList<ExportProperties>();
		this.pages = new LinkedList<Page>();
		this.people = new LinkedList<Person>();
		this.pictures = new LinkedList<Picture>();
		this.portraitGroups = new LinkedList<PortraitGroup>();
		this.tags = new LinkedList<Tag>();
		this.templates = new LinkedList<Template>();
		this.typefaces = new LinkedList<Typeface>();
		this.yearbookProperties = new LinkedList<YearbookProperties>();
		this.taggedPeople = new HashMap<UUID, List<UUID>>();
		this.taggedPictures = new HashMap<UUID, List<UUID>>();
		this.taggedTemplates = new HashMap<UUID, List<UUID>>();
		this.taggedTypefaces = new HashMap<UUID, List<UUID>>();
		this.categorizedPortraitGroups = new HashMap<UUID, List<UUID>>();
		this.categorizedTags = new HashMap<UUID, List<UUID>>();
		this.attachments = new HashMap<UUID, Map<String,String>>();
	}

	/**
	 * Rebuilds an index from JSON. The top-level value must be an object, or the cast throws
	 * ClassCastException. The six relation keys and the attachments key must be present, because
	 * the private parsers call keySet on the object they receive and a null would throw
	 * NullPointerException.
	 */
	protected JarDataStoreIndex(final JSONConverterService converterService, final Reader reader) throws IOException, ParseException {
		super();
		if (converterService == null) {
			throw new NullPointerException("The converterService argument can not be null.");
		}
		this.converterService = converterService;

		// parseWithException throws ParseException on malformed input instead of returning null.
		final JSONObject object = (JSONObject) JSONValue.parseWithException(reader);

		this.handle = converterService.getConverter(DataStoreHandle.class).buildObject((JSONObject) object.get("data_store_handle"));

		this.categories = converterService.getListConverter(Category.class).buildObject((JSONArray) object.get("categories"));
		this.covers = converterService.getListConverter(Cover.class).buildObject((JSONArray) object.get("covers"));
		this.exportProperties = converterService.getListConverter(ExportProperties.class).buildObject((JSONArray) object.get("export_properties"));
		this.pages = converterService.getListConverter(Page.class).buildObject((JSONArray) object.get("pages"));
		this.people = converterService.getListConverter(Person.class).buildObject((JSONArray) object.get("people"));
		this.pictures = converterService.getListConverter(Picture.class).buildObject((JSONArray) object.get("pictures"));
		this.portraitGroups = converterService.getListConverter(PortraitGroup.class).buildObject((JSONArray) object.get("portrait_groups"));
		this.tags = converterService.getListConverter(Tag.class).buildObject((JSONArray) object.get("tags"));
		this.templates = converterService.getListConverter(Template.class).buildObject((JSONArray) object.get("templates"));
		this.typefaces = converterService.getListConverter(Typeface.class).buildObject((JSONArray) object.get("typefaces"));
		this.yearbookProperties = converterService.getListConverter(YearbookProperties.class).buildObject((JSONArray) object.get("yearbook_properties"));

		this.taggedPeople = parseUUIDMapObject((JSONObject) object.get("tagged_people"));
		this.taggedPictures = parseUUIDMapObject((JSONObject) object.get("tagged_pictures"));
		this.taggedTemplates = parseUUIDMapObject((JSONObject) object.get("tagged_templates"));
		this.taggedTypefaces = parseUUIDMapObject((JSONObject) object.get("tagged_typefaces"));
		this.categorizedPortraitGroups = parseUUIDMapObject((JSONObject) object.get("categorized_portrait_groups"));
		this.categorizedTags = parseUUIDMapObject((JSONObject) object.get("categorized_tags"));
		this.attachments = parseAttachmentsObject((JSONObject) object.get("attachments"));
	}

	protected DataStoreHandle getHandle() {
		return this.handle;
	}

	/**
	 * Returns the live list held by the index, so a caller that adds to or removes from it changes
	 * the index directly. The class must match exactly; a subclass or unlisted type gets a fresh
	 * empty list that is not stored, so additions to it are lost.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Resource> List<T> getTypeList(final Class<T> type) {
		List<T> list = null;
		if (Category.class.equals(type)) {
			list = (List<T>) this.categories;
		} else if (Cover.class.equals(type)) {
			list = (List<T>) this.covers;
		} else if (ExportProperties.class.equals(type)) {
			list = (List<T>) this.exportProperties;
		} else if (Page.class.equals(type)) {
			list = (List<T>) this.pages;
		} else if (Person.class.equals(type)) {
			list = (List<T>) this.people;
		} else if (Picture.class.equals(type)) {
			list = (List<T>) this.pictures;
		} else if (PortraitGroup.class.equals(type)) {
			list = (List<T>) this.portraitGroups;
		} else if (Tag.class.equals(type)) {
			list = (List<T>) this.tags;
		} else if (Template.class.equals(type)) {
			list = (List<T>) this.templates;
		} else if (Typeface.class.equals(type)) {
			list = (List<T>) this.typefaces;
		} else if (YearbookProperties.class.equals(type)) {
			list = (List<T>) this.yearbookProperties;
		} else {
			list = new LinkedList<T>();
		}
		return list;
	}
	
	/**
	 * Stores a resource in the list for its exact runtime class and silently ignores other
	 * classes. contains relies on the resource's equals and scans the whole list, so a resource
	 * equal to one already present is not added again.
	 */
	protected void addResource(final Resource resource) {
		final Class<?> type = resource.getClass();
		if (Category.class.equals(type)) {
			if (!this.categories.contains(resource)) {
				this.categories.add((Category) resource);
			}
		} else if (Cover.class.equals(type)) {
			if (!this.covers.contains(resource)) {
				this.covers.add((Cover) resource);
			}
		} else if (ExportProperties.class.equals(type)) {
			if (!this.exportProperties.contains(resource)) {
				this.exportProperties.add((ExportProperties) resource);
			}
		} else if (Page.class.equals(type)) {
			if (!this.pages.contains(resource)) {
				this.pages.add((Page) resource);
			}
		} else if (Person.class.equals(type)) {
			if (!this.people.contains(resource)) {
				this.people.add((Person) resource);
			}
		} else if (Picture.class.equals(type)) {
			if (!this.pictures.contains(resource)) {
				this.pictures.add((Picture) resource);
			}
		} else if (PortraitGroup.class.equals(type)) {
			if (!this.portraitGroups.contains(resource)) {
				this.portraitGroups.add((PortraitGroup) resource);
			}
		} else if (Tag.class.equals(type)) {
			if (!this.tags.contains(resource)) {
				this.tags.add((Tag) resource);
			}
		} else if (Template.class.equals(type)) {
			if (!this.templates.contains(resource)) {
				this.templates.add((Template) resource);
			}
		} else if (Typeface.class.equals(type)) {
			if (!this.typefaces.contains(resource)) {
				this.typefaces.add((Typeface) resource);
			}
		} else if (YearbookProperties.class.equals(type)) {
			if (!this.yearbookProperties.contains(resource)) {
				this.yearbookProperties.add((YearbookProperties) resource);
			}
		}
	}	
	
	/**
	 * Joins the tag's UUID list against the resource list of the requested type, and only Person,
	 * Picture, Template and Typeface are handled. Results follow the order of the relation list,
	 * not the resource list. For example, relation [a, b] and people [b, a] give [a, b]. A UUID
	 * recorded twice yields the resource twice. A UUID with no matching resource in the list is
	 * skipped.
	 */
	protected <T extends Resource> List<T> getResourcesWithTag(final Class<T> type, final Tag tag) {
		final List<T> list = new LinkedList<T>();
		List<UUID> uuids = null;
		List<T> typeList = null;
		if (Person.class.equals(type)) {
			uuids = this.taggedPeople.get(tag.getHandle().getUUID());
			typeList = (List<T>) this.people;
		} else if (Picture.class.equals(type)) {
			uuids = this.taggedPictures.get(tag.getHandle().getUUID());
			typeList = (List<T>) this.pictures;
		} else if (Template.class.equals(type)) {
			uuids = this.taggedTemplates.get(tag.getHandle().getUUID());
			typeList = (List<T>) this.templates;
		} else if (Typeface.class.equals(type)) {
			uuids = this.taggedTypefaces.get(tag.getHandle().getUUID());
			typeList = (List<T>) this.typefaces;
		}
		// uuids stays null when the tag has no relation entry, and typeList stays null for any
		// unhandled type; either case returns an empty list.
		if ((uuids != null) && (typeList != null)) {
			for (final UUID uuid : uuids) {
				for (final T t : typeList) {
					if (t.getHandle().getUUID().equals(uuid)) {
						list.add(t);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Records that a resource carries a tag, creating the tag's UUID list on first use. It appends
	 * without checking for repeats, so calling it twice for the same pair makes
	 * getResourcesWithTag return that resource twice. It does not require the resource to have
	 * been added with addResource, but lookups only find resources present in the lists. Classes
	 * other than the four tagged types are ignored.
	 */
	protected void addTagRelation(final Resource resource, final Tag tag) {
		final UUID resourceUUID = resource.getHandle().getUUID();
		final UUID tagUUID = tag.getHandle().getUUID();
		final Class<?> type = resource.getClass();
		if (Person.class.equals(type)) {
			// The new list is put into the map before the UUID is appended; because the map holds
			// that same list object, the append is visible through the map.
			List<UUID> tagged = this.taggedPeople.get(tagUUID);
			if (tagged == null) {
				tagged = new LinkedList<UUID>();
				this.taggedPeople.put(tagUUID, tagged);
			}
			tagged.add(resourceUUID);
		} else if (Picture.class.equals(type)) {
			List<UUID> tagged = this.taggedPictures.get(tagUUID);
			if (tagged == null) {
				tagged = new LinkedList<UUID>();
				this.taggedPictures.put(tagUUID, tagged);
			}
			tagged.add(resourceUUID);
		} else if (Template.class.equals(type)) {
			List<UUID> tagged = this.taggedTemplates.get(tagUUID);
			if (tagged == null) {
				tagged = new LinkedList<UUID>();
				this.taggedTemplates.put(tagUUID, tagged);
			}
			tagged.add(resourceUUID);
		} else if (Typeface.class.equals(type)) {
			List<UUID> tagged = this.taggedTypefaces.get(tagUUID);
			if (tagged == null) {
				tagged = new LinkedList<UUID>();
				this.taggedTypefaces.put(tagUUID, tagged);
			}
			tagged.add(resourceUUID);
		}
	}
	
	/**
	 * Works like getResourcesWithTag, but only PortraitGroup and Tag are handled, and the join
	 * uses the category maps. Any other type gives an empty list.
	 */
	protected <T extends Resource> List<T> getResourcesWithCategory(final Class<T> type, final Category category) {
		final List<T> list = new LinkedList<T>();
		List<UUID> uuids = null;
		List<T> typeList = null;
		if (PortraitGroup.class.equals(type)) {
			uuids = this.categorizedPortraitGroups.get(category.getHandle().getUUID());
			typeList = (List<T>) this.portraitGroups;
		} else if (Tag.class.equals(type)) {
			uuids = this.categorizedTags.get(category.getHandle().getUUID());
			typeList = (List<T>) this.tags;
		}
		if ((uuids != null) && (typeList != null)) {
			for (final UUID uuid : uuids) {
				for (final T t : typeList) {
					if (t.getHandle().getUUID().equals(uuid)) {
						list.add(t);
					}
				}
			}
		}
		return list;
	}
	

	/**
	 * Records category membership for portrait groups and tags only, appending without a duplicate
	 * check just as addTagRelation does.
	 */
	protected void addCategoryRelation(final Resource resource, final Category category) {
		final UUID resourceUUID = resource.getHandle().getUUID();
		final UUID categoryUUID = category.getHandle().getUUID();
		final Class<?> type = resource.getClass();
		if (PortraitGroup.class.equals(type)) {
			List<UUID> tagged = this.categorizedPortraitGroups.get(categoryUUID);
			if (tagged == null) {
				tagged = new LinkedList<UUID>();
				this.categorizedPortraitGroups.put(categoryUUID, tagged);
			}
			tagged.add(resourceUUID);
		} else if (Tag.class.equals(type)) {
			List<UUID> tagged = this.categorizedTags.get(categoryUUID);
			if (tagged == null) {
				tagged = new LinkedList<UUID>();
				this.categorizedTags.put(categoryUUID, tagged);
			}
			tagged.add(resourceUUID);
		}
	}

	/**
	 * Returns null both when the resource has no attachments at all and when it has none under
	 * this key.
	 */
	protected String getAttachmentPath(final ResourceHandle handle, final String key) {
		String path = null;
		final Map<String,String> handleMap = this.attachments.get(handle.getUUID());
		if (handleMap != null) {
			path = handleMap.get(key);
		}
		return path;
	}

	/**
	 * Creates the resource's attachment map on first use. Storing a second path under an existing
	 * key replaces the first.
	 */
	protected void addAttachmentPath(final Resource resource, final String key, final String path) {
		Map<String,String> handleMap = this.attachments.get(resource.getHandle().getUUID());
		if (handleMap == null) {
			handleMap = new HashMap<String,String>();
			this.attachments.put(resource.getHandle().getUUID(), handleMap);
		}
		handleMap.put(key, path);
	}

	/**
	 * Writes the whole index as one JSON object, with each section built fresh from the current
	 * lists and maps. Because json-simple's JSONObject is a HashMap, key order in the output is
	 * not fixed. Flushing and closing the writer are left to the caller.
	 */
	protected void writeTo(final Writer writer) throws IOException {
		final JSONObject indexObject = new JSONObject();
		indexObject.put("data_store_handle", this.converterService.getConverter(DataStoreHandle.class).buildJSONObject(handle));

		indexObject.put("categories", this.converterService.getListConverter(Category.class).buildJSONArray(this.categories));
		indexObject.put("covers", this.converterService.getListConverter(Cover.class).buildJSONArray(this.covers));
		indexObject.put("export_properties", this.converterService.getListConverter(ExportProperties.class).buildJSONArray(this.exportProperties));
		indexObject.put("pages", this.converterService.getListConverter(Page.class).buildJSONArray(this.pages));
		indexObject.put("people", this.converterService.getListConverter(Person.class).buildJSONArray(this.people));
		indexObject.put("pictures", this.converterService.getListConverter(Picture.class).buildJSONArray(this.pictures));
		indexObject.put("portrait_groups", this.converterService.getListConverter(PortraitGroup.class).buildJSONArray(this.portraitGroups));
		indexObject.put("tags", this.converterService.getListConverter(Tag.class).buildJSONArray(this.tags));
		indexObject.put("templates", this.converterService.getListConverter(Template.class).buildJSONArray(this.templates));
		indexObject.put("typefaces", this.converterService.getListConverter(Typeface.class).buildJSONArray(this.typefaces));
		indexObject.put("yearbook_properties", this.converterService.getListConverter(YearbookProperties.class).buildJSONArray(this.yearbookProperties));
		
		indexObject.put("tagged_people", buildUUIDMapObject(this.taggedPeople));
		indexObject.put("tagged_pictures", buildUUIDMapObject(this.taggedPictures));
		indexObject.put("tagged_templates", buildUUIDMapObject(this.taggedTemplates));
		indexObject.put("tagged_typefaces", buildUUIDMapObject(this.taggedTypefaces));
		indexObject.put("categorized_portrait_groups", buildUUIDMapObject(this.categorizedPortraitGroups));
		indexObject.put("categorized_tags", buildUUIDMapObject(this.categorizedTags));
		indexObject.put("attachments", buildAttachmentsObject(this.attachments));

		indexObject.writeJSONString(writer);
	}

	/**
	 * Relation maps are stored as JSON objects keyed by the UUID's string form, since JSON keys
	 * must be strings. Each value is the UUID list converted to a JSON array, keeping its order
	 * and any repeats.
	 */
	private JSONObject buildUUIDMapObject(final Map<UUID,List<UUID>> map) {
		final JSONObject object = new JSONObject();
		for (final UUID uuid : map.keySet()) {
			object.put(uuid.toString(), this.converterService.getListConverter(UUID.class).buildJSONArray(map.get(uuid)));
		}
		return object;
	}

	/**
	 * Inverse of buildUUIDMapObject. A key that is not a valid UUID string makes UUID.fromString
	 * throw IllegalArgumentException, and a value that is not an array makes the cast throw
	 * ClassCastException.
	 */
	private Map<UUID,List<UUID>> parseUUIDMapObject(final JSONObject object) {
		final Map<UUID,List<UUID>> map = new HashMap<UUID,List<UUID>>();
		for (final Object key : object.keySet()) {
			map.put(UUID.fromString((String) key), this.converterService.getListConverter(UUID.class).buildObject((JSONArray) object.get(key)));
		}
		return map;
	}

	/**
	 * Copies each resource's key-to-path map into a nested JSON object, keyed by the resource
	 * UUID's string form.
	 */
	private JSONObject buildAttachmentsObject(final Map<UUID,Map<String,String>> map) {
		final JSONObject object = new JSONObject();
		for (final UUID uuid : map.keySet()) {
			final Map<String,String> stringMap = map.get(uuid);
			final JSONObject stringMapObject = new JSONObject();
			for (final String string : stringMap.keySet()) {
				stringMapObject.put(string, stringMap.get(string));
			}
			object.put(uuid.toString(), stringMapObject);
		}
		return object;
	}

	/**
	 * Inverse of buildAttachmentsObject. Each nested value is cast to String, so a number or
	 * null-free non-string value in the JSON throws ClassCastException, while a JSON null is kept
	 * as a null path.
	 */
	private Map<UUID,Map<String,String>> parseAttachmentsObject(final JSONObject object) {
		final Map<UUID,Map<String,String>> attachments = new HashMap<UUID,Map<String,String>>();
		for (final Object key : object.keySet()) {
			final UUID uuid = UUID.fromString((String) key);
			final JSONObject subobject = (JSONObject) object.get(key);
			final Map<String,String> submap = new HashMap<String,String>();
			for (final Object subkey : subobject.keySet()) {
				submap.put((String) subkey, (String) subobject.get(subkey));
			}
			attachments.put(uuid, submap);
		}
		return attachments;
	}

}
