package com.cyrolin.dorvevo.storage;

import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.thumbnail.CoverThumbnailImageCreator;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailImageCreator;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.util.ImageUtil;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import magick.MagickException;
import magick.MagickImage;

import org.apache.commons.io.IOUtils;

/**
 * The aim of the AttachmentManager is to manage the in memory 
 * caching of attachment resources to data control stores.
 * 
 * The AttachmentManager is used as a proxy with the DataStoreManager.
 */
public class AttachmentManager {

	private DataStoreManager dsManager;
	
	/**
	 * Images are cached by resource handle and attachment key. Thumbnail keys are never put here
	 * (see getImage). Fonts are cached separately, by typeface and size.
	 */
	private ResourceCache cache = new ResourceCache();
	private FontCache fontCache = new FontCache();
	private Logger logger = Logger.getLogger(AttachmentManager.class.getName());
	
	
	private final PageThumbnailImageCreator pageThumbnailer;
	private final CoverThumbnailImageCreator coverThumbnailer;
	
	public AttachmentManager(DataStoreManager dsManager){
		if(dsManager == null){
			throw new NullPointerException("The dsManager argument can not be null.");
		}
		// dsManager is assigned before the thumbnail creators receive this, so it is already set
		// when they hold the partly built manager.
		this.dsManager = dsManager;
		pageThumbnailer = new PageThumbnailImageCreator(this);
		coverThumbnailer = new CoverThumbnailImageCreator(this);
	}
	
	/**
	 * Returns a List of Tag objects from all connected DataStore objects
	 * 
	 * @return a List of all Tag objects from the connected all DataStore objects
	 */
	public List<Tag> listTags(DataStoreHandle dsHandle, String category) {
		// A null handle searches every store. A handle with no store gives an empty list. A tag
		// related to several matching categories appears once per category.
		List<Tag> tags = 
				new LinkedList<Tag>();
		// list defining properties of the category...
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("name_property", category);
		// list parent relations from category filter...
		Collection<DataStore> dataStores = null;
		if(dsHandle!=null){
			dataStores = new LinkedList<DataStore>();
			DataStore ds = this.dsManager.getDataStore(dsHandle);
			if(ds!=null){
				dataStores.add(ds);
			}
		} else {
			dataStores = this.dsManager.listDataStores();
		}
		
		for(DataStore ds : dataStores){
			for(Category c : ds.list(Category.class, props)){
				tags.addAll(ds.listParentRelations(c, Tag.class));
			}
		}
		return tags;
	}

	/**
	 * Returns a List of Tag objects from all connected DataStore objects
	 * 
	 * @return a List of all Tag objects from the connected all DataStore objects
	 */
	public List<Tag> listTagsWithName(DataStoreHandle dsHandle, String name){ 
		// A null handle searches every store. An unknown handle gives an empty list. Matches from
		// all stores are concatenated without removing duplicates.
		List<Tag> tags = 
				new LinkedList<Tag>();
		List<DataStore> dataStores = 
				new LinkedList<DataStore>();
		
		if(dsHandle==null) {
			dataStores.addAll(this.dsManager.listDataStores());
		} else {
			DataStore ds = this.dsManager.getDataStore(dsHandle);
			if(ds!=null){
				dataStores.add(ds);
			}
		}
		
		Map<String, Object> props = 
				new HashMap<String, Object>();
		props.put("name_property", name);
		
		for(DataStore ds : dataStores) {
			List<Tag> dsTags = ds.list(Tag.class, props);
			tags.addAll(dsTags);
		}
		
		return tags;
	}
	
	public List<Picture> listPictures(PictureRole role, String tagName){
		List<Picture> pictures = new LinkedList<Picture>();
		// Each store is looked up again by its own handle through the single-store overload.
		for(DataStore ds : this.dsManager.listDataStores()){
			pictures.addAll(listPictures(ds.getHandle(), role, tagName));
		}
		return pictures;
	}
	
	/**
	 * Returns a List of Picture objects from the provided data store
	 * that have the provided role, optionally limited to the pictures
	 * related to the tag with the provided name.
	 * 
	 * @param handle The handle of the data store to search.
	 * @param role The role the pictures must have.
	 * @param tagName The tag name to filter by, or null for all pictures.
	 * @return a List of the matching Picture objects
	 */
	public List<Picture> listPictures(DataStoreHandle handle, PictureRole role, String tagName){
		List<Picture> pictures = new LinkedList<Picture>();
		
		DataStore ds = this.dsManager.getDataStore(handle);
		if(ds!=null){
			List<Picture> dsPictures = new LinkedList<Picture>();
			if(tagName==null){
				dsPictures.addAll(ds.list(Picture.class));
			} else {
				// list tags for the data store...
				List<Tag> tags = this.listTagsWithName(ds.getHandle(), tagName);
				if(!tags.isEmpty()){
					// list parent relations from the tags...
					dsPictures.addAll(ds.listParentRelations(tags.get(0), Picture.class));
				} 
			}
			for(Picture dsPicture : dsPictures){
				// A picture with a null role throws a NullPointerException here. A null role
				// argument matches no picture.
				if(dsPicture.getRole().equals(role)){
					pictures.add(dsPicture);
				}
			}
		}
		return pictures;
	}
	
	public Picture getDefaultPortrait(){
		List<Picture> portraits = Lists.newArrayList();
		for (DataStore store : dsManager.listDataStores()) {
			// Only stores named in JAR_DATA_STORE_NAME_LIST are searched, in listDataStores order.
			if (JarDataStoreSource.JAR_DATA_STORE_NAME_LIST.contains(store.getHandle().getName())) {
				portraits.addAll(this.listPictures(store.getHandle(), PictureRole.Portrait, null));
			}
		}
		// Throws IndexOutOfBoundsException when none of those stores holds a portrait.
		return portraits.get(0);
	}

	
	/**
	 * Returns a Iterable of Template objects from all connected DataStore objects
	 * 
	 * @return a Iterable of all Template objects from the connected all DataStore objects
	 */
	public List<Template> listTemplates(DataStoreHandle dsHandle, Tag... tags) {
		List<Template> templates = new LinkedList<Template>();
		// An empty argument list gives an empty result. A template related to several of the tags
		// appears once per tag.
		for(Tag tag : tags){
			templates.addAll(listTemplates(dsHandle, tag));
		}
		return templates;
	}
	
	/**
	 * Returns a Iterable of Template objects from all connected DataStore objects
	 * 
	 * @return a Iterable of all Template objects from the connected all DataStore objects
	 */
	public List<Template> listTemplates(DataStoreHandle dsHandle, Tag tag) {
		List<Template> templates = 
				new LinkedList<Template>();
		List<DataStore> dataStores = 
				new LinkedList<DataStore>();
		
		// A null handle searches every store. A handle with no store gives an empty list.
		if(dsHandle==null) {
			dataStores.addAll(this.dsManager.listDataStores());
		} else {
			DataStore ds = this.dsManager.getDataStore(dsHandle);
			if(ds != null){
				dataStores.add(ds);
			}
		}

		for(DataStore ds : dataStores){
			List<Template> dsList = ds.listParentRelations(tag, Template.class);
			templates.addAll(dsList);
		}

		return templates;
	}
	

	
	/**
	 * Returns a List of Typeface objects from a given DataStore objects.
	 * 
	 * @param dsHandle The DataStore handle used to identify the data store.
	 * @return a List of all Typeface objects from the connected data store
	 */
	public List<Typeface> listTypefaces(DataStoreHandle dsHandle){ 
		List<Typeface> typefaces = new LinkedList<Typeface>();
		for(DataStore ds : dsManager.listDataStores()){
			// A null handle matches every store. Otherwise only the store whose handle is equal is
			// read.
			if((dsHandle==null) || (dsHandle!=null && dsHandle.equals(ds.getHandle()) )) {
				List<Typeface> dsTypefaces = ds.list(Typeface.class);
				typefaces.addAll(dsTypefaces);
			}
		}
		return typefaces;
	}
	
	public Typeface getTypefaceWithName(DataStoreHandle dsHandle, String name){
		Typeface matched = null;
		List<Typeface> typefaces = listTypefaces(dsHandle);
		for(Typeface typeface : typefaces){
			// The first match in store listing order wins. A null name never matches. A typeface
			// with a null name throws a NullPointerException.
			if(typeface.getName().equals(name)){
				matched = typeface;
				break;
			}
		}
		return matched;
	}
	
	/**
	 * Returns a List of Typeface objects from all connected DataStore objects.
	 * 
	 * @return a List of all Typeface objects from the connected all DataStore objects
	 */
	public List<Typeface> listTypefacesWithTag(String tagName){ 
		List<Typeface> typefaces = new LinkedList<Typeface>();
		for(DataStore ds : dsManager.listDataStores()){
			if(tagName==null){
				// load all typeface resources from the current data store...
				typefaces.addAll(ds.list(Typeface.class));
			} else {
				// list the tag of tagName...
				List<Tag> tags = this.listTagsWithName(ds.getHandle(), tagName);
				if(!tags.isEmpty()){
					// list parent relationships from the tag...
					typefaces.addAll(ds.listParentRelations(tags.get(0), Typeface.class));
				} 
			}
		}
		return typefaces;
	}
	
	/**
	 * Returns a java.awt.Font which has been derived from the provided
	 * Typeface resource with a point size of 1. The font data is loaded
	 * with {@link #getFontAttachment(Typeface)}.
	 * 
	 * @param typeface The Typeface resource to derive the java.awt.Font instance from.
	 * @return The java.awt.Font instance for the provided Typeface resource.
	 */
	public Font getFont(Typeface typeface){
		return getFont(typeface,1f);
	}
	
	/**
	 * Returns a java.awt.Font which has been derived from the provided
	 * Typeface resource and has a point size matching the float size 
	 * argument. The font data is loaded with
	 * {@link #getFontAttachment(Typeface)} unless the font is cached.
	 *
	 * @param typeface The Typeface resource to derive the java.awt.Font instance from.
	 * @param size A float value that represents the point size of the Font.
	 * @return The java.awt.Font instance for the provided Typeface resource.
	 */
	public Font getFont(Typeface typeface, float size){
		Font font = null;
		//check for resource in the cache... else get the resource attachment loaded...
		if(fontCache.containsFont(typeface,size)){
			logger.finest(String.format("Found %s@%f in font cache.", typeface.getName(), size));
			font = fontCache.getFont(typeface, size);
		} else {
			// get attachment data...
			byte[] attachment = this.getFontAttachment(typeface);
			if(attachment != null){
				ByteArrayInputStream inputStream = null;
				try {
					inputStream = new ByteArrayInputStream(attachment);
					// Font.createFont returns a font of point size 1. Any other size is derived,
					// so a request for 12f yields deriveFont(12f) and size 1f keeps the font as
					// created.
					font = Font.createFont(Font.TRUETYPE_FONT, inputStream);
					if(font != null){
						if(font.getSize2D()!=size){
							font = font.deriveFont(size);
						}
						// add font to cache...
						this.fontCache.putFont(typeface, font);
						logger.finest(String.format("Added %s@%f to font cache.", 
								typeface.getName(), size));
					}
				} catch(IOException io){
					// On a read or format error nothing is cached and null is returned, so the
					// next call tries to load again.
					io.printStackTrace();
				} catch(FontFormatException fontFormat){
					fontFormat.printStackTrace();
				} finally {
					IOUtils.closeQuietly(inputStream);
				}

			} else {
				logger.warning(String.format("The data for %s@%f could not be located.", 
						(typeface!=null?typeface.getName():"null"), size));
			}
		}
		return font;
	}
	
	/**
	 * Returns a byte array of the Typeface resource data.
	 * 
	 * @param typeface The Typeface resource to load the data from.
	 * @return a byte array of the Typeface resource data.
	 */
	public byte[] getFontAttachment(Typeface typeface){
		byte[] attachment = null;
		// A null typeface, or a typeface whose store is not connected, yields null.
		if(typeface==null){
			return attachment;
		}
		ResourceHandle handle = typeface.getHandle();
		DataStore ds = this.dsManager.getDataStore(handle.getDSHandle());
		if(ds!=null){
			attachment = ds.getAttachment(handle, AttachmentKey.DATA.name());
		}
		return attachment;
	}
	
	/**
	 * Returns a BufferedImage for the Image Resource attachment specified
	 * 
	 * This method uses the ImageMagick JAR library for image processing.
	 * Using images with transparency may result in color artifacts.
	 * 
	 * @param picture	The image resource to be loaded
	 * @param key		The key of the attachment
	 * @return			The BufferedImage for the resource
	 */
	public BufferedImage getImage(Picture picture, AttachmentKey key) {
		BufferedImage image = null;
		if(picture != null){
			image = getImage(picture.getHandle(), key);
		}
		return image;
	}
	
	/**
	 * 
	 * Returns a scaled BufferedImage for the Image Resource attachment specified
	 * 
	 * This method uses the ImageMagick JAR library for image processing.
	 * Using images with transparency may result in color artifacts.
	 * 
	 * @param picture	The image resource to be loaded
	 * @param key		The key of the attachment
	 * @param width		The width of the image
	 * @param height	The height of the image
	 * @return			The BufferedImage for the resource
	 */
	public BufferedImage getImage(Picture picture, AttachmentKey key, int width, int height){
		BufferedImage image = null;
		if(picture != null){
			image = getImage(picture.getHandle(), key, width, height);
		}
		return image;
	}
	
	/**
	 * Returns a BufferedImage for the Image Resource defined by the resource
	 * handle argument. Images other than thumbnails are cached in memory.
	 * 
	 * This method uses the ImageMagick JAR library for image processing.
	 * Using images with transparency may result in color artifacts.
	 * 
	 * @param rsHandle		The resource handle for the resource to be loaded. 
	 * @param key			The key of the attachment
	 * @return				The BufferedImage for the resource's attachment
	 */
	public BufferedImage getImage(ResourceHandle rsHandle, AttachmentKey key){
		// Images from the cache are shared instances; callers that draw on them change the cached
		// copy.
		BufferedImage image = null;
		//check cache...
		if(cache.contains(rsHandle, key)){
			image = cache.get(rsHandle, key);
			logger.finest(String.format("Using cached image for %s (%s).", rsHandle.getUUID(), key.name()));
		} else {
			MagickImage magickImage = getMagickImage(rsHandle, key);
			if(magickImage != null){
				try {
					image = ImageUtil.getScreenImage(magickImage);
					// clean up...
					magickImage.destroyImages();
					// Thumbnails are not cached: every call decodes them again. Thumbnails are
					// rewritten on each save, so a cached copy would not show the new image.
					if( !AttachmentKey.PAGE_THUMBNAIL.equals(key) &&
							!AttachmentKey.THUMBNAIL.equals(key) ) {
						cache.put(rsHandle, key, image);
					}
				} catch (MagickException magickException) {
					logger.log(Level.WARNING, String.format("Failed to load attachment %s for resource %s.", key.name(), rsHandle.getUUID()), magickException);
				} catch (Exception e) {
					logger.log(Level.WARNING, String.format("Unable to convert attachment %s for resource %s to a BufferedImage.", key.name(), rsHandle.getUUID()), e);
				}
			} else {
				logger.warning(String.format("getMagickImage returned null for %s @ %s.", rsHandle.getUUID(), key.name()));
			}
		}
		return image;
	}
	
	/**
	 * Returns a scaled BufferedImage for the Image Resource defined by the resource
	 * handle argument.
	 * 
	 * This method uses the ImageMagick JAR library for image processing.
	 * Using images with transparency may result in color artifacts.
	 * 
	 * @param rsHandle	The resource handle for the resource to be loaded.
	 * @param key		The key of the attachment
	 * @param width		The width of the image
	 * @param height	The height of the image
	 * @return			The BufferedImage for the resource's attachment
	 */
	public BufferedImage getImage(ResourceHandle rsHandle, AttachmentKey key, int width, int height){
		// Scaled images are never cached. Each call decodes the attachment again.
		BufferedImage image = null;
		MagickImage magickImage = getMagickImage(rsHandle, key);
		if(magickImage != null){
			try {
				// Quality is set on the decoded image before it is converted at the requested
				// width and height.
				magickImage.setQuality(95);
				image = ImageUtil.magickImageToBufferedImage(magickImage, width, height);
				// clean up...
				magickImage.destroyImages();
			} catch (MagickException magickException) {
				logger.log(Level.WARNING, String.format("Failed to load attachment %s for resource %s.", key.name(), rsHandle.getUUID()), magickException);
			} catch (Exception e) {
				logger.log(Level.WARNING, String.format("Unable to convert attachment %s for resource %s to a BufferedImage.", key.name(), rsHandle.getUUID()), e);
			}
		} else {
			logger.warning(String.format("getMagickImage returned null for %s @ %s.", rsHandle.getUUID(), key.name()));
		}
		return image;
	}
	
	/**
	 * Returns a MagickImage object defined by the resource handle argument.
	 * 
	 * This method uses the ImageMagick JAR library for image processing.
	 *
	 * @param rsHandle	The resource handle for the resource to be loaded.
	 * @param key		The key of the attachment
	 * @return			The MagickImage for the resource's attachment
	 */
	public MagickImage getMagickImage(ResourceHandle rsHandle, AttachmentKey key){
		return getMagickImage(rsHandle, key.name());
	}
	
	/**
	 * This method uses the ImageMagick JAR library for image processing.
	 * 
	 * This method should be used with caution as other memory management 
	 * processes do not recognize resources allocated by the ImageMagick
	 * JAR library.
	 *
	 */
	public MagickImage getMagickImage(ResourceHandle rsHandle, String key){
		// Returns null when the store is not connected, the attachment is absent or decoding
		// fails. A returned image belongs to the caller, who must call destroyImages on it.
		MagickImage image = null;
		DataStore ds = dsManager.getDataStore(rsHandle.getDSHandle());
		if(ds!=null){
			byte[] attachment = ds.getAttachment(rsHandle, key);
			if(attachment!=null){
				try {
					image = ImageUtil.getImage(attachment);
				} catch (MagickException magick){
					logger.log(Level.WARNING, String.format("Failed to load attachment %s for resource %s.", key, rsHandle.getUUID()), magick);
				} catch (Exception e){
					logger.log(Level.WARNING, String.format("Unable to convert attachment %s for resource %s to a BufferedImage.", key, rsHandle.getUUID()), e);
				}
			} else {
				logger.log(Level.WARNING, String.format("Attachment %s for resource %s does not exist.", key, rsHandle.getUUID()));
			}
		} else {
			logger.warning(String.format("The data store %s could not be found for %s.", rsHandle.getDSHandle().getName(), rsHandle.getUUID()));
		}
		return image;
	}
	
	
	/**
	 * Generates and saves a BufferedImage that represents the thumbnail of
	 * the page or cover provided.
	 * 
	 * @param store		The data store to save the thumbnail in.
	 * @param first		The page or cover to create the thumbnail for.
	 * @param second	The partner page, used only if linked to the first page.
	 * @return			The generated thumbnail, or null
	 */
	public BufferedImage saveContainerThumbnail(DataStore store, BoxContainer first, BoxContainer second){
		BufferedImage thumbnail = null;
		// The match is on the exact class, so a subclass of Page or Cover gets no thumbnail and
		// null is returned.
		if(store != null && first != null && Page.class.equals(first.getClass()) ){
			Page page = (Page)first;
			// second is used only when its handle equals the page's partner handle. A matching
			// second is cast to Page.
			Page partner = (second!=null && page.getPartner() != null && page.getPartner().equals(second.getHandle()) ? (Page)second : null);
			thumbnail = savePageThumbnail(store, page, partner);
		} else if(store != null && first != null && Cover.class.equals(first.getClass()) ){
			thumbnail = saveCoverThumbnail(store, (Cover)first);
		}
		return thumbnail;
	}
	

	
	/**
	 * Generates and saves a BufferedImage that represents the image that would
	 * be generated by the PageThumbnailImageCreator class for the page provided.
	 * 
	 * @param store		The data store to save the thumbnail in.
	 * @param page		The page to create the thumbnail for.
	 * @param partner	The partner page, or null.
	 * @return			The generated thumbnail, or null
	 */
	private BufferedImage savePageThumbnail(DataStore store, Page page, Page partner){
		BufferedImage thumbnail = null;
		if(store != null && page != null){
			thumbnail = pageThumbnailer.createPageImage(page, partner);
			putContainerThumbnail(store, page, thumbnail);
		}
		return thumbnail;
	}
	
	/**
	 * Generates and saves a BufferedImage that represents the image that would
	 * be generated by the CoverThumbnailImageCreator class for the cover provided.
	 * 
	 * @param store		The data store to save the thumbnail in.
	 * @param cover		The cover to create the thumbnail for.
	 * @return			The generated thumbnail, or null
	 */
	private BufferedImage saveCoverThumbnail(DataStore store, Cover cover){
		BufferedImage thumbnail = null;
		if(store != null && cover != null){
			thumbnail = coverThumbnailer.createCoverImage(cover);
			putContainerThumbnail(store, cover, thumbnail);
		}
		return thumbnail;
	}
		
	private void putContainerThumbnail(DataStore store, BoxContainer container, BufferedImage thumbnail){
		// Pages and covers alike are stored under the PAGE_THUMBNAIL key, as PNG bytes with their
		// hex MD5 digest.
		ByteArrayOutputStream thumbnailOutput = null;
		try {
			thumbnailOutput = new ByteArrayOutputStream();
			ImageIO.write(thumbnail, "png", thumbnailOutput);
			byte[] thumbnailBytes = thumbnailOutput.toByteArray();
			store.putAttachment(container, 
					AttachmentKey.PAGE_THUMBNAIL.name(),
					FileUtil.hexMD5(thumbnailBytes),
					thumbnailBytes);
			logger.info(String.format("Saved thumbnail for %s (%s)", container.getHandle().getUUID(), container.getClass().getSimpleName()));
		} catch (Exception generic) {
			// A null thumbnail makes ImageIO.write throw IllegalArgumentException. That error, and
			// any store error, is logged here and not passed on.
			logger.log(Level.WARNING, "Failed to add container thumbnail to data store.", generic);
		} finally {
			IOUtils.closeQuietly(thumbnailOutput);
		}
	}
	
	/**
	 * Returns the first page with that number, or null when no page has it.
	 */
	private Page getPage(DataStore ds, int pageNumber){
		Page page = null;
		Map<String, Object> props = new HashMap<String,Object>();
		props.put("page_number_property", pageNumber);
		List<Page> pages = ds.list(Page.class, props);
		if(!pages.isEmpty()){
			page = pages.get(0);
		}
		return page;
	}
	
	public ResourceCache getResourceCache(){
		// This is the live cache, not a copy. Changes made through it affect getImage.
		return this.cache;
	}
	
	public DataStore getDataStore(DataStoreHandle handle){
		return this.dsManager.getDataStore(handle);
	}
}
