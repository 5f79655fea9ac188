package com.cyrolin.dorvevo.storage.jar;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.VersionConstants;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.storage.SearchPair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.simple.parser.ParseException;

/*
 * Read-only data store backed by a library index and resources packaged on the classpath.
 */
public class JarDataStore implements DataStore {
	public static final String DEFAULT_LIBRARY_NAME   = "default";
	public static final String YEARBOOK_LIBRARY_NAME  = "yearbook";
	public static final String HIGHSCHOOL_LIBRARY_NAME = "highschool";
	public static final String SPECIAL_LIBRARY_NAME   = "special";
	public static final String MILITARY_LIBRARY_NAME   = "military";
	public static final String STAGES_LIBRARY_NAME = "stages";

	public static final String V12_DEFAULT_LIBRARY_NAME  = "defaultv12";
	public static final String V12_YEARBOOK_LIBRARY_NAME  = "yearbookv12";
	public static final String V12_HIGHSCHOOL_LIBRARY_NAME = "highschoolv12";
	public static final String V12_STAGES_LIBRARY_NAME = "stagesv12";
	public static final String V12_MILITARY_LIBRARY_NAME = "militaryv12";

	public static final String V13_DEFAULT_LIBRARY_NAME  = "defaultv13";
	public static final String V13_YEARBOOK_LIBRARY_NAME  = "yearbookv13";
	public static final String V13_HIGHSCHOOL_LIBRARY_NAME = "highschoolv13";
	public static final String V13_STAGES_LIBRARY_NAME = "stagesv13";
	public static final String V13_UNICODE_LIBRARY_NAME = "unicode13";
	
	/**
	 * Same value as SPECIAL_LIBRARY_NAME, so "special" appears in both the version eleven and
	 * twelve lists and getCreatorMajorVersion reports 11 for it.
	 */
	public static final String V12_SPECIAL_LIBRARY_NAME = "special";

	public static final ImmutableList<String> VERSION_ELEVEN_LIBRARY_NAMES = new ImmutableList.Builder<String>()
			.add(DEFAULT_LIBRARY_NAME)
			.add(YEARBOOK_LIBRARY_NAME)
			.add(HIGHSCHOOL_LIBRARY_NAME)
			.add(SPECIAL_LIBRARY_NAME)
			.add(MILITARY_LIBRARY_NAME)
			.add(STAGES_LIBRARY_NAME)
			.build();

	public static final ImmutableList<String> VERSION_TWELVE_LIBRARY_NAMES = new ImmutableList.Builder<String>()
			.add(V12_DEFAULT_LIBRARY_NAME)
			.add(V12_HIGHSCHOOL_LIBRARY_NAME)
			.add(V12_MILITARY_LIBRARY_NAME)
			.add(V12_SPECIAL_LIBRARY_NAME)
			.add(V12_STAGES_LIBRARY_NAME)
			.add(V12_YEARBOOK_LIBRARY_NAME)
			.build();

	public static final ImmutableList<String> VERSION_THIRTEEN_LIBRARY_NAMES = new ImmutableList.Builder<String>()
			.add(V13_DEFAULT_LIBRARY_NAME)
			.add(V13_HIGHSCHOOL_LIBRARY_NAME)
			.add(V13_STAGES_LIBRARY_NAME)
			.add(V13_YEARBOOK_LIBRARY_NAME)
			.add(V13_UNICODE_LIBRARY_NAME)
			.build();

	private final ClassLoader cl;
	private final JarDataStoreIndex index;
	
	public static final String LIBRARY_PACKAGE = "com.cyrolin.dorvevo.library";
	public static final String LIBRARY_PATH = "com/cyrolin/dorvevo/library/";
	
	/**
	 * Loads the library index once from the classpath; all later lookups read this in-memory index
	 * and never reload it.
	 */
	public JarDataStore(String jarDataStoreName) throws ParseException, IOException {
		cl = this.getClass().getClassLoader();
		
		if(jarDataStoreName == null){
			throw new NullPointerException("The jarDataStoreName argument can not be null.");
		}
		
		// For "default" this resolves to "com/cyrolin/dorvevo/library/default/index", relative to
		// this class's class loader.
		String indexPath = LIBRARY_PATH + jarDataStoreName + "/index";
		InputStream indexInput = null;
		InputStreamReader indexReader = null;
		
		try{
			
			indexInput = cl.getResourceAsStream(indexPath);
		    // A missing index means the library name is not packaged, reported as an argument
		    // error rather than an I/O error.
		    if(indexInput == null){
		    	throw new IllegalArgumentException(String.format("The library \"%s\" does not appear to available on the classpath", jarDataStoreName));
		    }
		    
		    // Decodes with the platform default charset, since none is given.
		    indexReader = new InputStreamReader(indexInput);
		    
			index = new JarDataStoreIndex(new JSONConverterService(), indexReader);
			
		}finally{
			// Runs after the index is built, and also when building fails; closeQuietly ignores
			// null streams, so a throw before either is opened is still handled.
			IOUtils.closeQuietly(indexInput);
			IOUtils.closeQuietly(indexReader);
		}
	}
	
	/**
	 * Maps the index's library name to the creator version: 11, 12 or 13, and 0 when the name is
	 * in none of the lists. The checks run in order, so a name in two lists takes the earlier
	 * version.
	 */
	public int getCreatorMajorVersion(){
		int creatorVersion = VersionConstants.UNKNOWN_VERSION;
		String name = index.getHandle().getName();

		if(VERSION_ELEVEN_LIBRARY_NAMES.contains(name)){
			creatorVersion = VersionConstants.DORVEVO_ELEVEN;
		}else if(VERSION_TWELVE_LIBRARY_NAMES.contains(name)){
			creatorVersion = VersionConstants.DORVEVO_TWELVE;
		}else if(VERSION_THIRTEEN_LIBRARY_NAMES.contains(name)){
			creatorVersion = VersionConstants.DORVEVO_THIRTEEN;
		}

		return creatorVersion;
	}
	
	@Override
	public void addDataStoreListener(DataStoreListener listener) {
		// can not have a listener, as this data store always represents files that are stored locally/static
	}

	@Override
	public void removeDataStoreListener(DataStoreListener listener) {
		// can not have a listener, as this data store always represents files that are stored locally/static.
	}

	@Override
	public boolean attachmentChecksumIsCorrect(ResourceHandle resource, String identifier) {
		// there are no attachment checksum values stored for static resources.
		return true;
	}

	@Override
	public boolean attachmentExists(ResourceHandle resource, String identifier) {
		// True only when the index lists a path; whether a resource exists at that path is not
		// checked.
		return index.getAttachmentPath(resource, identifier) != null;
	}

	@Override
	public void checkIn() {
		// no locking in a jar data store.
	}

	@Override
	public void checkIn(Resource resource) {
		// no locking in a jar data store.
	}

	@Override
	public void checkOut() {
		// no locking in a jar data store.
	}

	@Override
	public void checkOut(Resource resource) {
		// no locking in a jar data store.
	}

	@Override
	public void close() {
		// no close needed in a jar data store.
	}

	@Override
	public void commit() {
		// no commit needed in a jar data store since it consists entirely of static resources.
	}

	@Override
	public <T extends Resource> int count(Class<T> type) {
		return index.getTypeList(type).size();
	}

	@Override
	public <T extends Resource> int count(Class<T> type, SearchPair searchPair) {
		return list(type, searchPair).size();
	}

	@Override
	public <T extends Resource> T get(Class<T> type, ResourceHandle handle) {
		// Linear scan; returns the first resource whose handle matches, or null when none does.
		T found = null;
		List<T> list = index.getTypeList(type);
		for(T t:list){
			if(t.getHandle().equals(handle)){
				found = t;
				break;
			}
		}
		return found;
	}

	@Override
	public <T extends Resource> T get(T resource) {
		// Uses the resource's runtime class, so a subclass instance is looked up in that
		// subclass's list.
		Class<?> type = resource.getClass();
		return get((Class<T>)type, resource.getHandle());
	}

	@Override
	public byte[] getAttachment(ResourceHandle resource, String identifier) {

		byte[] attachment = null;

		// Returns null when the index has no path for the identifier, and also when reading fails
		// with an IOException.
		String path = index.getAttachmentPath(resource, identifier);
		if(path != null) {
			InputStream attachmentInput = null;

			try {
				attachmentInput = cl.getResourceAsStream(path);
				attachment = IOUtils.toByteArray(attachmentInput);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(attachmentInput);
			}
		}

		return attachment;
	}

	@Override
	public DataStoreHandle getHandle() {
		return index.getHandle();
	}

	@Override
	public <T extends Resource> List<T> list(final Class<T> type) {

		// Copies into a new list, so callers can modify the result without changing the index's
		// list.
		return new LinkedList<T>(index.getTypeList(type));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Resource> List<T> list(final Class<T> type, SearchPair searchPair) {
		// Wraps the single pair so it goes through the same matching as a property map.
		HashMap<String, Object> props = new HashMap<String, Object>();
		props.put(searchPair.getKey(), searchPair.getValue());
		return list(type, props);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Resource> List<T> list(final Class<T> type, Map<String, Object> properties) {

		// Each recognised property adds its matches to one result list, so several properties
		// combine as a union, not an intersection. Unknown keys are skipped, and an empty map
		// gives an empty list.
		List<T> results = new LinkedList<T>();

		for(String property : properties.keySet()){
			// Name matching applies only to Category, Tag and Typeface; for any other type this
			// key adds nothing.
			if(property.equals("name_property")){
				String name = (String) properties.get(property);

				if(Category.class.equals(type)){
					List<T> propResults = index.getTypeList(type);
					for(T t:propResults){
						if(((Category) t).getName().equals(name) && !results.contains(t)){
							results.add(t);
						}
					}

				}else if(Tag.class.equals(type)){
					List<T> propResults = index.getTypeList(type);
					for(T t:propResults){
						if(((Tag) t).getName().equals(name) && !results.contains(t)){
							results.add(t);
						}
					}

				}else if(Typeface.class.equals(type)){
					List<T> propResults = index.getTypeList(type);
					for(T t:propResults){
						// Typeface matches are added without the contains check used for Category
						// and Tag.
						if(((Typeface) t).getName().equals(name)){
							results.add(t);
						}
					}
				}

			}else if(property.equals("tag_property")){
				// Resources already collected by an earlier property are not added twice.
				List<T> propResults = index.getResourcesWithTag(type, (Tag) properties.get(property));
				for(T t:propResults){
					if(!results.contains(t)) {
						results.add(t);
					}
				}

			}else if(property.equals("picture_role_property")){
				// Role matching applies only when the requested type is exactly Picture.
				if(Picture.class.equals(type)){
					PictureRole role = (PictureRole) properties.get(property);
					List<Picture> pictures = index.getTypeList(Picture.class);
					for(Picture picture:pictures){
						if(role.equals(picture.getRole())){
							results.add((T) picture);
						}
					}
				}
			}
		}
		
		return results;
	}

	@Override
	public List<String> listAttachments(ResourceHandle resource) {
		return null;
	}

	@Override
	public <T extends Resource> List<T> listChildRelations(Resource parent, Class<T> childType) {
		// Tag children are found by asking each tag for its parents of the same type as parent, so
		// the cost grows with the number of tags. Any other parent and child type pair gives an
		// empty list.
		List<T> children = Lists.newArrayList();
		Class<?> parentType = parent.getClass();

		if(parentType.equals(Typeface.class) && childType.equals(Tag.class)){
			List<Tag> tags = list(Tag.class);
			for(Tag tag:tags){
				if(listParentRelations(tag, Typeface.class).contains(parent)){
					children.add((T) tag);
				}
			}
		}else if(parentType.equals(Picture.class) && childType.equals(Tag.class)){
			List<Tag> tags = list(Tag.class);
			for(Tag tag:tags){
				if(listParentRelations(tag, Picture.class).contains(parent)){
					children.add((T) tag);
				}
			}
		}else if(parentType.equals(Template.class) && childType.equals(Tag.class)){
			List<Tag> tags = list(Tag.class);
			for(Tag tag:tags){
				if(listParentRelations(tag, Template.class).contains(parent)){
					children.add((T) tag);
				}
			}
		}

		return children;
	}

	@Override
	public <T extends Resource> List<T> listParentRelations(Resource child, Class<T> parentType) {
		List<T> list = new LinkedList<T>();
		
		// Compares exact classes, so subclasses of Category or Tag are not matched; any other
		// child type gives an empty list.
		if(Category.class.equals(child.getClass())){
			list.addAll(index.getResourcesWithCategory(parentType, (Category) child));
		}else if(Tag.class.equals(child.getClass())){
			list.addAll(index.getResourcesWithTag(parentType, (Tag) child));
		}
		
		return list;
	}

	@Override
	public void lock() {
		// no locking in the jar data store.
	}
	
	@Override
	public void lock(Resource resource) {
		// no locking in the jar data store.
	}

	@Override
	public <T extends Resource> T put(T resource) {
		// storage not supported, data store contents come from the jar.
		return null;
	}
	
	@Override
	public <T extends Resource> void put(UUID batchId, T resource) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void putAttachment(Resource resource, String identifier, String checksum, byte[] data) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void putAttachments(Resource resource, List<Attachment> attachments) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void putAttachments(UUID batchId, Resource resource, List<Attachment> attachments) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void putRelation(Resource parent, Resource child) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void putRelation(UUID batchId, Resource parent, Resource child) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public boolean remove(Resource resource) {
		// storage not supported, data store contents come from the jar.
		return false;
	}

	@Override
	public boolean remove(UUID batchId, Resource resource) {
		// storage not supported, data store contents come from the jar.
		return false;
	}

	@Override
	public void removeAttachment(Resource resource, String identifier) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void removeAttachments(Resource resource, List<String> identifiers) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void removeAttachment(UUID batchId, Resource resource, String identifier) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void removeRelation(Resource parent, Resource child) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void removeRelation(UUID batchId, Resource parent, Resource child) {
		// storage not supported, data store contents come from the jar.
	}

	@Override
	public void rollback() {
		// no unsaved data within a jar data store, nothing to roll back.
	}

	@Override
	public boolean supportsRollback() {
		return false;
	}

	@Override
	public void unlock() {
		// no locking in a jar data store.
	}
	
	@Override
	public void unlock(Resource resource) {
		// no locking in a jar data store.
	}

	@Override
	public <T extends Resource> void update(T resource) {
		// can not update static jar data store with resources.
	}
	
	@Override
	public <T extends Resource> void update(UUID batchId, T resource){
		// can not update static jar data store with resources.
	}

	@Override
	public boolean wouldRollback() {
		return false;
	}

	@Override
	public UUID beginBatch() {
		// Batches are not used in this implementation, but a UUID is still returned.
		return UUID.randomUUID();
	}

	@Override
	public void executeBatch(UUID batchId) {
		// Batches are not used in this implementation.
	}

	@Override
	public void cancelBatch(UUID batchId) {
		// Batches are not used in this implementation.
	}
}
