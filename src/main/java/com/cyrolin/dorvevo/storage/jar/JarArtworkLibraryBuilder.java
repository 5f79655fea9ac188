/*
 * Turns a source folder tree of pictures, typefaces and templates into two parallel library trees,
 * "production" and "user", each with one file per resource attachment plus an "index" file. build
 * creates both directories and both indexes, imports pictures for each PictureRole, then
 * typefaces, then templates, and only then writes the two indexes. Each added resource,
 * tag-category relation and tag relation goes into both indexes through paired helpers, but
 * lookups of existing tags, categories and typefaces read only the production index. Pictures get
 * scaled screen, draft and thumbnail copies. The user tree receives every attachment except the
 * original picture file. The directory and index fields are set in build, so no import helper may
 * run before it.
 */
package com.cyrolin.dorvevo.storage.jar;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.exception.UnsupportedImageException;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class JarArtworkLibraryBuilder {
	
	/**
	 * Appended directly to "production" or "user", hence the leading separator. For example,
	 * "production/com/cyrolin/dorvevo/library/<name>" on Unix.
	 */
	private static final String PACKAGE_PATH = File.separator + "com/cyrolin/dorvevo/library/";
	
	private static String[] 
		FONT_NAMES = {	
						"Abigail",
						"Action",
						"Agency",
						"Alondra",
						"Bearmarket",
						"Belinda",
						"Betatech",
						"Blatant",
						"Boccitext",
						"Brave",
						"Calen",
						"Charlee",
						"Cheerstype",
						"Clinton",
						"Concordia",
						"David",
						"Doorkeeper",
						"Eleanor",
						"Fairchild",
						"Feltpoint",
						"Frankie",
						"Genuine",
						"Holly",
						"Holly Italic",
						"Imposing",
						"Jackson",
						"James",
						"Jasper",
						"Johnjones",
						"Kendall",
						"Kingsfont",
						"Knockout",
						"Lynn",
						"Lynn Bold",
						"Lynn Italic",
						"Maximo",
						"Otherview",
						"Paidinfull",
						"Rakish",
						"Schoolboy",
						"Showy",
						"Suited",
						"Tomthumb",
						"Tyler",
						"Unused",
						"Wideeyed"
					};
	
	private static  String[] 
    	FONT_FILES = { 
					"ABIGAIL_.TTF",
					"ACTION__.TTF",
					"AGENCY__.TTF",
					"ALONDRA_.TTF",
					"BEARM___.TTF",
					"BELINDA_.TTF",
					"BETATECH.TTF",
					"BLATANT_.TTF",
					"BOCCI___.TTF",
					"BRAVE___.TTF",
					"CALEN___.TTF",
					"CHARLEE_.TTF",
					"CHEER___-1.ttf",
					"CLINTON_.TTF",
					"CONCO___.TTF",
					"DAVID___.TTF",
					"DOORK___.TTF",
					"ELEANOR_.TTF",
					"FAIRC___.TTF",
					"FELTP___.TTF",
					"FRANKIE_.TTF",
					"GENUINE_.TTF",
					"HOLLY___-1.ttf",
					"HOLLYI__-1.ttf",
					"IMPOSING.TTF",
					"JACKSON_.TTF",
					"JAMES___.TTF",
					"JASPER__.TTF",
					"JOHNJ___.TTF",
					"KENDALL_.TTF",
					"KINGS___.TTF",
					"KNOCKOUT.TTF",
					"LYNN____-1.ttf",
					"LYNNB___-1.ttf",
					"LYNNI___-1.ttf",
					"MAXIMO__.TTF",
					"OTHER___.TTF",
					"PAIDI___.TTF",
					"RAKISH__.TTF",
					"SCHOO___.TTF",
					"SHOWY___.TTF",
					"SUITED__.TTF",
					"TOMTHUMB.TTF",
					"TYLER___.TTF",
					"UNUSED__.TTF",
					"WIDEEYED.TTF"
				 	};
	
	/**
	 * Root whose immediate subdirectories are matched case-insensitively against PictureRole
	 * names, "Typeface" and "Template"; other subdirectories are ignored.
	 */
	private final File sourceDirectory;
	
	private final File destinationDirectory;
	
	/**
	 * Store handle created once per builder; it is the parent of every ResourceHandle made by
	 * newHandle and its name is the last folder of both output trees.
	 */
	private final DataStoreHandle handle;
	
	/**
	 * Set by build to destination/production/com/cyrolin/dorvevo/library/<name>; null until build
	 * runs.
	 */
	private File productionDirectory;
	
	private File userDirectory;
	
	/**
	 * The index that findExistingTag, findExistingCategory and findTypefaceWithName search;
	 * userIndex receives the same additions but is never searched.
	 */
	private JarDataStoreIndex productionIndex;
	
	private JarDataStoreIndex userIndex;
	
	/** The UUIDs used by this store. */
	private List<UUID> used = new LinkedList<UUID>();
	
	/** Logging facilities */
	private Logger logger = Logger.getLogger(JarArtworkLibraryBuilder.class.getName());
	
	/**
	 * Looked up case-insensitively after all typefaces are imported; a typeface with this name
	 * must exist whenever a Typeface source folder exists, or build fails.
	 */
	private final String defaultTypefaceName;
	
	public JarArtworkLibraryBuilder(	File sourceDirectory,
										File destinationDirectory,
										String name,
										String defaultTypefaceName) {
		if (sourceDirectory == null)
			throw new NullPointerException("The sourceDirectory argument can not be null.");
		this.sourceDirectory = sourceDirectory;
		
		if (destinationDirectory == null)
			throw new NullPointerException("The destinationDirectory can not be null.");
		this.destinationDirectory = destinationDirectory;
		
		if (name == null)
			throw new NullPointerException("The name argument can not be null.");
		
		// The creation time is the current wall-clock time in milliseconds, so two builds with the
		// same name still get different handles.
		this.handle = new DataStoreHandle(UUID.randomUUID(), (new Date()).getTime(), name);
		
		this.defaultTypefaceName = Preconditions.checkNotNull(defaultTypefaceName, "The default typeface name can not be null");
	}
	
	public void build() throws FileNotFoundException, MagickException, IOException, ParseException, UnsupportedImageException, FontFormatException {
		// Only the destination itself is checked; the production and user subfolders are created
		// below without checking the mkdirs result.
		if (!destinationDirectory.exists() && !destinationDirectory.mkdirs())
			throw new FileNotFoundException(String.format("Failed to create \"%s\".", destinationDirectory.getName()));
		// Makes the production directory
		productionDirectory = new File(destinationDirectory, "production" + PACKAGE_PATH + handle.getName());
		productionDirectory.mkdirs();
		// Both indexes share the same store handle, so a resource's ResourceHandle is valid in
		// either tree.
		productionIndex = new JarDataStoreIndex(handle, new JSONConverterService());
		// Makes the user directory
		userDirectory = new File(destinationDirectory, "user" + PACKAGE_PATH + handle.getName());
		userDirectory.mkdirs();
		userIndex = new JarDataStoreIndex(handle, new JSONConverterService());
		// Only immediate subfolders of the source are considered; loose files at the source root
		// are ignored.
		Collection<File> resourceDirectories = listDirectories(sourceDirectory);
		importPictures(resourceDirectories);
		// Typefaces must be imported before templates, because importTemplateTag resolves each
		// text box's typeface by name against the production index.
		importTypefaces(resourceDirectories);
		importTemplates(resourceDirectories);
		// Indexes are written last so they list every resource and attachment path added during
		// the imports; an exception in any import leaves no index files.
		writeIndex(productionIndex, productionIndexFile());
		writeIndex(userIndex, userIndexFile());
	}
	
	/**
	 * A Category named after each role is created even when no matching source folder exists, so
	 * every role appears in the indexes.
	 */
	private void importPictures(Collection<File> resourceDirectories) throws MagickException, IOException, UnsupportedImageException {
		for (PictureRole role : PictureRole.values())
			importPictureCategory(role, new Category(newHandle(), role.name()), findDirectoryWithName(resourceDirectories, role.name()));
	}
	
	private void importPictureCategory(PictureRole role, Category category, File categoryDirectory) throws MagickException, IOException, UnsupportedImageException {
		// Categories are keyed by exact name; reusing the existing one keeps a single category
		// when the same name is imported twice.
		if (findExistingCategory(category) == null)
			addResource(category);
		else
			category = findExistingCategory(category);
		if (categoryDirectory != null) {
			logger.info(String.format("Searching for %s resources.", categoryDirectory.getName()));
			for (File directory : listDirectories(categoryDirectory)) {
				importPictureTag(role, category, new Tag(newHandle(), directory.getName()), directory);
			}
		}
	}
	
	/**
	 * A tag name already present is reused, even one first created for another category, and the
	 * category relation is then added to that shared tag.
	 */
	private void importPictureTag(PictureRole role, Category category, Tag tag, File tagDirectory) throws MagickException, IOException, UnsupportedImageException {
		if (findExistingTag(tag) == null)
			addResource(tag);
		else
			tag = findExistingTag(tag);
		applyCategoryToTag(tag, category);
		if (tagDirectory != null) {
			logger.info(String.format("Searching for %ss in %s.", category.getName(), tagDirectory.getName()));
			for (File picture : listFiles(tagDirectory)) {
				importPicture(role, category, tag, picture);
			}
		}
	}
	
	private void importPicture(PictureRole role, Category category, Tag tag, File pictureFile) throws MagickException, IOException, UnsupportedImageException {
		// Files rejected by the image filter are skipped silently and produce no resource.
		if (tag != null && DialogServices.IMAGE_FILE_FILTER.accept(pictureFile)) {
			logger.info(String.format("Added new picture \"%s\".", pictureFile.getName()));
			MagickImage print = ImageUtil.getImage(pictureFile);
			Dimension printSize = print.getDimension();
			// The screen size comes from PixelUtil converting the pixel size at 300 per inch and
			// scaling by 72; the draft is half the screen size, rounded down.
			int 	sW = PixelUtil.intRound(PixelUtil.pixelsToInches(printSize.getWidth(), 300) * 72),
					sH = PixelUtil.intRound(PixelUtil.pixelsToInches(printSize.getHeight(), 300) * 72),
					dW = (int) Math.floor(sW / 2.0),
					dH = (int) Math.floor(sH / 2.0);
			// The thumbnail fits the longer side to 150 pixels: for a 3000x1500 print, wS is 0.05
			// and hS is 0.1, so mS is 0.05 and the thumbnail is 150x75.
			double	wS = 150 / printSize.getWidth(),
					hS = 150 / printSize.getHeight(),
					mS = Math.min(wS, hS);
			int		tW = PixelUtil.intRound(printSize.getWidth() * mS),
					tH = PixelUtil.intRound(printSize.getHeight() * mS);
			// Both dimensions are replaced together, so a too-small screen image takes the
			// thumbnail's aspect ratio; e.g. a 40x20 screen size becomes 150x75.
			if (sW < tW || sH < tH) {
				sW = tW;
				sH = tH;
			}
			if (dW < tW || dH < tH) {
				dW = tW;
				dH = tH;
			}
			String name = FilenameUtils.getBaseName(pictureFile.getName());
			// Picture stores the original pixel size and image format, not the scaled sizes.
			Picture picture = new Picture(newHandle(), name, role, null, printSize.width, printSize.height, print.getImageFormat());
			File 	pprint = productionAttachmentFile(picture, AttachmentKey.PRINT),
					pscreen = productionAttachmentFile(picture, AttachmentKey.SCREEN),
					uscreen = userAttachmentFile(picture, AttachmentKey.SCREEN),
					pdraft = productionAttachmentFile(picture, AttachmentKey.DRAFT),
					udraft = userAttachmentFile(picture, AttachmentKey.DRAFT),
					pthumb = productionAttachmentFile(picture, AttachmentKey.THUMBNAIL),
					uthumb = userAttachmentFile(picture, AttachmentKey.THUMBNAIL);
			// All three variants are scaled from the original image, so it may be destroyed only
			// after the last createImageFile call.
			createImageFile(print, tW, tH, 90, pthumb);
			createImageFile(print, dW, dH, 80, pdraft);
			createImageFile(print, sW, sH, 90, pscreen);
			print.destroyImages();
			// The original file is copied byte for byte as the print attachment and goes only to
			// production; the user tree gets copies of the generated files instead.
			FileUtils.copyFile(pictureFile, pprint);
			FileUtils.copyFile(pscreen, uscreen);
			FileUtils.copyFile(pdraft, udraft);
			FileUtils.copyFile(pthumb, uthumb);
			// The resource is added before its tag relation and attachment paths, which reference
			// it in both indexes.
			addResource(picture);
			applyTagToResource(picture, tag);
			// Attachment paths use forward slashes and are relative to the tree root, e.g.
			// "com/cyrolin/dorvevo/library/<name>/<uuid>_print".
			productionIndex.addAttachmentPath(picture, AttachmentKey.PRINT.name(), attachmentPath(picture, AttachmentKey.PRINT));
			productionIndex.addAttachmentPath(picture, AttachmentKey.SCREEN.name(), attachmentPath(picture, AttachmentKey.SCREEN));
			productionIndex.addAttachmentPath(picture, AttachmentKey.DRAFT.name(), attachmentPath(picture, AttachmentKey.DRAFT));
			productionIndex.addAttachmentPath(picture, AttachmentKey.THUMBNAIL.name(), attachmentPath(picture, AttachmentKey.THUMBNAIL));
			userIndex.addAttachmentPath(picture, AttachmentKey.SCREEN.name(), attachmentPath(picture, AttachmentKey.SCREEN));
			userIndex.addAttachmentPath(picture, AttachmentKey.DRAFT.name(), attachmentPath(picture, AttachmentKey.DRAFT));
			userIndex.addAttachmentPath(picture, AttachmentKey.THUMBNAIL.name(), attachmentPath(picture, AttachmentKey.THUMBNAIL));
		}
	}
	
	/**
	 * Scales to exactly width by height without keeping the aspect ratio itself; callers pass
	 * sizes already derived from the original's proportions.
	 */
	private void createImageFile(MagickImage image, int width, int height, int quality, File file) throws MagickException {
		MagickImage subimage = image.scaleImage(width, height);
		subimage.setQuality(quality);
		subimage.setFileName(file.getAbsolutePath());
		subimage.writeImage(new ImageInfo());
		// The scaled copy is destroyed here, while the caller owns and later destroys the source
		// image.
		subimage.destroyImages();
	}
	
	private void importTypefaces(Collection<File> resourceDirectories) throws IOException, FontFormatException {
		File categoryDirectory = findDirectoryWithName(resourceDirectories, "Typeface");
		// Without a Typeface source folder no typefaces are imported and the default typeface is
		// not checked, so templates referring to fonts then find none.
		if (categoryDirectory != null) {
			logger.info(String.format("Searching for %s resources.", categoryDirectory.getName()));
			for (File directory : listDirectories(categoryDirectory)) {
				importTypefaceTag(new Tag(newHandle(), directory.getName()), directory);
			}
			// Hard code the default Typeface tag
			Typeface defaultTypeface = findTypefaceWithName(defaultTypefaceName);
			if (defaultTypeface == null)
				throw new IllegalStateException("The default typeface \"" + defaultTypefaceName + "\" does not exist.");
			// A new "Default Typeface" tag is always created rather than reused, and typeface tags
			// get no category relation.
			Tag defaultTypefaceTag = new Tag(newHandle(), "Default Typeface");
			addResource(defaultTypefaceTag);
			applyTagToResource(defaultTypeface, defaultTypefaceTag);
			logger.info("Created tag for default typeface");
		}
	}
	
	private void importTypefaceTag(Tag tag, File tagDirectory) throws IOException, FontFormatException {
		Tag existingTag = findExistingTag(tag),
			tagToApply = null;
		if (existingTag == null) {
			addResource(tag);
			tagToApply = tag;
		} else {
			tagToApply = existingTag;
		}
		System.out.println(String.format("Searching %s/%s for resources:", tagDirectory.getParentFile().getName(), tagDirectory.getName()));
		// Each subfolder of a tag folder is one typeface named after the folder; plain files at
		// this level are ignored.
		for (File fontDirectory : tagDirectory.listFiles()) {
			if (fontDirectory.isDirectory()) {
				String fontName = fontDirectory.getName();
				// Only the first .ttf or .otf file directly in the folder is used; a folder
				// without one aborts the whole build with an IOException.
				File fontFile = Iterables.getFirst(FileUtils.listFiles(fontDirectory, new String[]{"ttf", "TTF", "otf", "OTF"}, false), null);
				if (fontFile == null)
					throw new IOException("No font file found for " + fontName);
				// Validates that the file is a loadable font
				Font.createFont(Font.TRUETYPE_FONT, fontFile);
				Typeface typeface = new Typeface(newHandle(), fontName);
				logger.info("Created typeface \"" + fontName + "\"");
				addResource(typeface);
				applyTagToResource(typeface, tagToApply);
				// The font file is copied unchanged into both trees under the same attachment
				// name.
				writeAttachment(fontFile, productionAttachmentFile(typeface, AttachmentKey.DATA));
				writeAttachment(fontFile, userAttachmentFile(typeface, AttachmentKey.DATA));
				productionIndex.addAttachmentPath(typeface, AttachmentKey.DATA.name(), attachmentPath(typeface, AttachmentKey.DATA));
				userIndex.addAttachmentPath(typeface, AttachmentKey.DATA.name(), attachmentPath(typeface, AttachmentKey.DATA));
			}
		}
	}
	
	/**
	 * Unlike pictures, the Template category is created here before searching for its folder, and
	 * the folder is found by the category's name, "Template".
	 */
	private void importTemplates(Collection<File> resourceDirectories) throws IOException, ParseException {
		Category category = new Category(newHandle(), "Template");
		if (findExistingCategory(category) == null)
			addResource(category);
		else
			category = findExistingCategory(category);
		File categoryDirectory = findDirectoryWithName(resourceDirectories, category.getName());
		if (categoryDirectory != null) {
			logger.info(String.format("Searching for %s resources.", categoryDirectory.getName()));
			for (File directory : listDirectories(categoryDirectory)) {
				importTemplateTag(category, new Tag(newHandle(), directory.getName()), directory);
			}
		}
	}
	
	private void importTemplateTag(Category category, Tag tag, File tagDirectory) throws IOException, ParseException {
		if (findExistingTag(tag) == null)
			addResource(tag);
		else
			tag = findExistingTag(tag);
		applyCategoryToTag(tag, category);
		if (tagDirectory != null) {
			logger.info(String.format("Searching for Typefaces in %s.", tagDirectory.getName()));
			Template template = null;
			Typeface typeface = null;
			FileInputStream fileInput = null;
			InputStreamReader fileReader = null;
			JSONObject templateObject = null;
			JSONConverter<Template> templateConverter = (new JSONConverterService()).getConverter(Template.class);
			ByteArrayOutputStream output = null;
			OutputStreamWriter outputWriter = null;
			byte[] templateBytes = null;
			// listFiles takes only regular files directly in the tag folder; every one is parsed
			// as JSON, so a non-JSON file aborts the build with ParseException.
			for (File templateFile : listFiles(tagDirectory)) {
				try {
					fileInput = new FileInputStream(templateFile);
					fileReader = new InputStreamReader(fileInput);
					// The top-level JSON value is cast to JSONObject; a file whose root is an
					// array or scalar fails with ClassCastException.
					templateObject = (JSONObject) JSONValue.parseWithException(fileReader);
					template = templateConverter.buildObject(templateObject);
					// The handle from the file is replaced so the template belongs to this store.
					template.setResourceHandle(newHandle());
					// Find typeface by name
					for (Box region : template.getRegions()) {
						// Only regions whose class is exactly TextBox are rewritten, subclasses
						// are left alone; each gets the library's typeface with the same name, or
						// null when none matches, and its text cleared.
						if (TextBox.class.equals(region.getClass())) {
							typeface = ((TextBox)region).getTypeface();
							((TextBox)region).setTypeface(findTypefaceWithName(typeface.getName()));
							((TextBox)region).setText(null);
						}
					}
					// The template is re-serialized after these edits, so the stored attachment
					// reflects the new handle and typefaces, not the source file.
					output = new ByteArrayOutputStream();
					outputWriter = new OutputStreamWriter(output);
					templateConverter.buildJSONObject(template).writeJSONString(outputWriter);
					// Flushing before toByteArray pushes the writer's buffered characters into the
					// byte stream; without it the attachment could be truncated.
					outputWriter.flush();
					IOUtils.closeQuietly(outputWriter);
					templateBytes = output.toByteArray();
					// Add
					addResource(template);
					applyTagToResource(template, tag);
					// Write attachment
					writeAttachment(templateBytes, productionAttachmentFile(template, AttachmentKey.DATA));
					writeAttachment(templateBytes, userAttachmentFile(template, AttachmentKey.DATA));
					productionIndex.addAttachmentPath(template, AttachmentKey.DATA.name(), attachmentPath(template, AttachmentKey.DATA));
					userIndex.addAttachmentPath(template, AttachmentKey.DATA.name(), attachmentPath(template, AttachmentKey.DATA));
				} finally {
					IOUtils.closeQuietly(fileInput);
					IOUtils.closeQuietly(fileReader);
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(outputWriter);
				}
			}
		}
	}

	/**
	 * Returns the first typeface whose name matches ignoring case, or null; order follows the
	 * production index's list.
	 */
	private Typeface findTypefaceWithName(String name) {
		Typeface match = null;
		for (Typeface typeface : productionIndex.getTypeList(Typeface.class)) {
			if (typeface.getName().equalsIgnoreCase(name)) {
				match = typeface;
				break;
			}
		}
		return match;
	}
	
	/**
	 * Matches by exact, case-sensitive name, unlike folder and typeface lookups which ignore case.
	 */
	private Tag findExistingTag(Tag tag) {
		Tag existing = null;
		for (Tag t : productionIndex.getTypeList(Tag.class)) {
			if (t.getName().equals(tag.getName())) {
				existing = t;
				break;
			}
		}
		return existing;
	}
	
	private Category findExistingCategory(Category category) {
		Category existing = null;
		for (Category c : productionIndex.getTypeList(Category.class)) {
			if (c.getName().equals(category.getName())) {
				existing = c;
				break;
			}
		}
		return existing;
	}
	
	/**
	 * Returns the first matching directory in iteration order, or null when none matches; a plain
	 * file with the name is skipped.
	 */
	private File findDirectoryWithName(Collection<File> files, String name) {
		System.out.println("File count: " + files.size());
		File found = null;
		for (File file : files) {
			System.out.println("Checking file " + file.getAbsolutePath() + " for " + name);
			if (file.isDirectory() && file.getName().equalsIgnoreCase(name)) {
				found = file;
				break;
			}
				
		}
		return found;
	}
	
	private Collection<File> listDirectories(File directory) {
		List<File> directories = new LinkedList<File>();
		// File.listFiles returns null when the path is not a readable directory, which makes this
		// loop throw NullPointerException.
		for (File file : directory.listFiles())
			if (file.isDirectory())
				directories.add(file);
		return directories;
	}
	
	private Collection<File> listFiles(File directory) {
		// A null directory filter makes FileUtils.listFiles non-recursive, so nested folders are
		// not searched.
		return FileUtils.listFiles(directory, FileFilterUtils.fileFileFilter(), null);
	}
	
	/**
	 * Draws random UUIDs until one is absent from used, then scopes it to this store's handle.
	 */
	private ResourceHandle newHandle() {
		UUID uuid;
		do {
			uuid = UUID.randomUUID();
		} while (used.contains(uuid));
		return new ResourceHandle(handle, uuid);
	}

	private void addResource(Resource resource) {
		productionIndex.addResource(resource);
		userIndex.addResource(resource);
	}
	
	private void applyCategoryToTag(Tag tag, Category category) {
		productionIndex.addCategoryRelation(tag, category);
		userIndex.addCategoryRelation(tag, category);
	}

	private void applyTagToResource(Resource resource, Tag tag) {
		productionIndex.addTagRelation(resource, tag);
		userIndex.addTagRelation(resource, tag);
	}	
	
	private File productionAttachmentFile(Resource resource, AttachmentKey key) {
		return new File(productionDirectory, attachmentFilename(resource, key));
	}
	
	private File userAttachmentFile(Resource resource, AttachmentKey key) {
		return new File(userDirectory, attachmentFilename(resource, key));
	}
	
	/**
	 * Produces names like "<uuid>_thumbnail"; the lower-cased key keeps a resource's attachments
	 * distinct within one folder.
	 */
	private String attachmentFilename(Resource resource, AttachmentKey key) {
		return resource.getHandle().getUUID().toString() + "_" + key.name().toLowerCase();
	}
	
	private String attachmentPath(Resource resource, AttachmentKey key) {
		// Must match the folder layout built in build minus the "production" or "user" prefix,
		// since index entries are resolved relative to the tree root.
		return "com/cyrolin/dorvevo/library/" + handle.getName() + "/" + attachmentFilename(resource, key);
	}
	
	private void writeAttachment(byte[] attachment, File attachmentFile) throws FileNotFoundException, IOException {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(attachmentFile);
			IOUtils.write(attachment, output);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}
	
	private void writeAttachment(File file, File attachmentFile) throws IOException {
		// Passing false means the copy does not keep the source file's modification date.
		FileUtils.copyFile(file, attachmentFile, false);
	}

	private File productionIndexFile() {
		return new File(productionDirectory, "index");
	}
	
	private File userIndexFile() {
		return new File(userDirectory, "index");
	}
	
	/**
	 * The index is written with the platform default charset, because OutputStreamWriter is given
	 * none.
	 */
	private void writeIndex(JarDataStoreIndex index, File indexFile) throws IOException {
		Writer fileWriter = null;
		FileOutputStream fileOut = null;
		// Write the index
		try {
			fileOut = new FileOutputStream(indexFile);
			fileWriter = new OutputStreamWriter(fileOut);
			index.writeTo(fileWriter);
			fileWriter.flush();
		} finally {
			IOUtils.closeQuietly(fileOut);
			IOUtils.closeQuietly(fileWriter);
		}
	}

	/**
	 * Expects four arguments in order: source folder, destination folder, library name, default
	 * typeface name; fewer throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		File sourceFile = new File(args[0]);
		File destinationFile = new File(args[1]);
		String name = args[2];
		String defaultTypefaceName = args[3];
		JarArtworkLibraryBuilder builder = new JarArtworkLibraryBuilder(sourceFile, destinationFile, name, defaultTypefaceName);
		builder.build();
	}
	
}
