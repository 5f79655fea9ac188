package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.SizeHint;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.exception.ImageImportException;
import com.cyrolin.dorvevo.exception.UnsupportedImageException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.util.PictureUtil;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import magick.MagickException;
import magick.MagickImage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Callable class for importing images into the database and conforming them to the DorveVo model per the
 * parameters supplied.
 * 
 * 
 */
public class ImportImagesCallable extends MonitoredCallable<Map<File, Object>> {

  /** The files to import */
  private final Iterable<File> files;

  /** The role of the picture */
  private final PictureRole role;

  /** The size hint of the picture in accordance with the scaled screen image */
  private final SizeHint hint;

  /** The tag to be associated with the new picture */
  private Tag tag;

  /** The datatastore to load the images into **/
  private final DataStore destination;

  /** This classes logger */
  private final Logger logger = Logger.getLogger(ImportImagesCallable.class.getName());

  /**
   * Initialization constructor for the callable object.
   * 
   * @param files the files to import
   * @param role the role of the picture
   * @param hint the size hint of the picture in accordance with the scaled screen image
   * @param tag the tag to be associated with the new pictures
   * @param destination the datastore to load the images into
   */
  public ImportImagesCallable(Iterable<File> files, PictureRole role, SizeHint hint,
      Tag tag, DataStore destination) {
    super("Importing Images");
    // files is walked twice in call, once to size it and once to import, so it must be iterable
    // more than once.
    this.files = Preconditions.checkNotNull(files);
    this.role = Preconditions.checkNotNull(role);
    this.hint = hint;
    // A Candid picture requires a hint; other roles may pass null. A violation throws
    // IllegalStateException.
    Preconditions.checkState(!role.equals(PictureRole.Candid) ||
        (role.equals(PictureRole.Candid) && hint != null));
    this.tag = Preconditions.checkNotNull(tag);
    this.destination = Preconditions.checkNotNull(destination);
  }

  /**
   * Import the {@link Picture} into the database passed into the constructor.
   * 
   * @return each file mapped to its imported {@link Picture} or the exception that stopped its import
   */
  public Map<File, Object> call() {
    // Look up the default page size
    YearbookProperties props =
        Iterables.getFirst(destination.list(YearbookProperties.class), null);
    // When the store has no YearbookProperties, the 8.5x11 body size is used.
    PageSize pageSize = null;
    if (props != null) {
      pageSize = props.getBodySize();
    } else {
      pageSize = PageSize._8_5x11_0;
    }
    logger.info(String.format("Using %s as the default page size", pageSize));

    // Lookup or create the tag
    Tag current = Iterables.getFirst(destination.list(Tag.class,
        new SearchPair("name_property", tag.getName())), null);
    // The lookup matches on name alone, so an existing tag with this name is reused without
    // checking its category.
    if (current == null) {
      // Must create the tag
      Category category =
          Iterables.getFirst(destination.list(Category.class, new SearchPair(
              "name_property", role.name())), null);

      // A missing category aborts the whole call before any file is imported, and no result map is
      // returned.
      if (category == null) {
        throw new RuntimeException(String.format(
            "Could not find Category resource for \"%s\"", role.name()));
      }

      // Save the tag and create the relation between the tag and the category
      tag = destination.put(tag);
      logger.info(String.format("Created new Tag \"%s\"", tag.getName()));
      // The relation is added after the put so it refers to the stored tag.
      destination.putRelation(tag, category);
      logger.info(String.format("Added relationship between \"%s\" and \"%s\"",
          category.getName(), tag.getName()));
    } else {
      // The stored tag replaces the constructor's instance so new pictures link to the existing
      // record.
      tag = current;
    }

    // The results
    Map<File, Object> results = new HashMap<File, Object>();

    // The progress update variables
    int filesSize = Iterables.size(files);
    int currentFile = 0;

    // Import and report each file
    for (File file : files) {
      // Process the picture import
      try {
        // Any exception from one file is recorded against it and the loop moves on. Files that are
        // equal share one map key, so a later result overwrites an earlier one.
        Picture picture = importFile(file, role, hint, pageSize, destination);
        if (tag != null) {
          // The picture is already stored by this point, so a failure here leaves it saved while
          // its result records the exception.
          destination.putRelation(picture, tag);
        }
        results.put(file, picture);
        logger.info(String.format("Imported \"%s\"", file.getName()));
      } catch (Exception generic) {
        logger.log(Level.WARNING, String.format("Failed to import \"%s\"", file.getName()),
            generic);
        results.put(file, generic);
      }

      // Update the currentFile
      currentFile++;

      // Report
      fireTaskUpdated("", file.getName(), 0, currentFile, filesSize);
    }
    // Each entry holds either a Picture or the Exception that stopped that file.
    return results;
  }

  /**
   * Import a single image file as a new {@link Picture} with its print, screen, draft and
   * thumbnail attachments.
   * 
   * @param file the image file
   * @param destination the datastore to save the picture into
   * @return the saved picture
   */
  private Picture importFile(File file, PictureRole role, SizeHint hint,
      PageSize pageSize, DataStore destination) throws IOException, MagickException,
      UnsupportedImageException, ImageImportException, DataStoreWriteException {
    // Image reference for read and closing operations
    MagickImage printImage = null;

    // Main image properties
    final Dimension printDimension;
    final String printImageFormat;

    // The bytes
    final byte[] printBuffer;
    final byte[] screenBuffer;
    final byte[] draftBuffer;
    final byte[] thumbnailBuffer;

    // The outer finally destroys whatever image printImage refers to on every exit path.
    try {

      // Create the image instance from the image file reference
      printImage = ImageUtil.getImage(file);

      // Check the format of the image
      checkFormat(printImage);

      // Check the size of the image
      checkRequiredSize(printImage, role, pageSize);

      // Check if the user selected Portrait and if so create
      // a portrait image by cutting excess from the over sized
      // original
      if (PictureRole.Portrait.equals(role)) {

        // Calculate the current adjusted aspect ratio of this
        // portrait image
        double currentPortraitAspectRatio = ImageUtil.getAspectRatio(printImage);

        // Determine if this portrait needs to be cropped by
        // finding out whether the calculated aspect ratio
        // differs from the desired one by .3%
        if (Math.abs(currentPortraitAspectRatio - 0.8) >= 0.0033333333333333335) {

          // Create the new portrait image
          MagickImage portraitImage = null;
          // The test above uses an absolute difference of 1/300, so a ratio of 0.797 is kept as it
          // is and 0.79 is cropped.
          try {
            portraitImage = ImageUtil.createPortraitImage(printImage);
            printBuffer = ImageUtil.getImageBytes(portraitImage);
          } finally {
            // printImage is swapped to the portrait image even if creation failed, leaving it null
            // in that case. The outer finally then never destroys the original twice.
            if (printImage != null) {
              // Destroy the images
              printImage.destroyImages();

              // Swap
              printImage = portraitImage;
            }
          }
        } else {
          // Just store the original one
          printBuffer = FileUtils.readFileToByteArray(file);
        }
      } else {
        // Just store the original one
        printBuffer = FileUtils.readFileToByteArray(file);
      }

      // Get an initial image property for the source image
      printDimension = printImage.getDimension();
      // In the cropped portrait case these values describe the cropped image, not the file.
      printImageFormat = printImage.getImageFormat();

      // Create the scaled screen resolution image
      screenBuffer =
          newScaledBlob(printImage, newScreenSize(printDimension, hint), 90);

      // Create the scaled draft resolution and thumbnail images
      draftBuffer =
          newScaledBlob(printImage, newDraftSize(printDimension, 150), 80);
      // The thumbnail fits a 150-pixel box around the print dimension, e.g. 3000x2000 gives factor
      // 0.05 and 150x100. Smaller images are enlarged to the box.
      thumbnailBuffer =
          newScaledBlob(printImage, newThumbnailSize(printDimension, 150), 90);
    } finally {
      if (printImage != null) {
        // Destroy the images
        printImage.destroyImages();
      }
    }

    // Create the new picture
    Picture picture =
        new Picture(new ResourceHandle(destination.getHandle(), UUID.randomUUID()),
            FilenameUtils.getBaseName(file.getName()), role, hint, printDimension.width,
            printDimension.height, printImageFormat);

    // Save the picture
    picture = destination.put(picture);

    // Add the blob
    List<Attachment> attachments = new LinkedList<Attachment>();
    // The picture is stored before its attachments, so a failure here leaves it saved without
    // them. Each attachment carries the MD5 hex of its own bytes.
    attachments.add(new Attachment(AttachmentKey.PRINT.name(), FileUtil
        .hexMD5(printBuffer), printBuffer));
    attachments.add(new Attachment(AttachmentKey.SCREEN.name(), FileUtil
        .hexMD5(screenBuffer), screenBuffer));
    attachments.add(new Attachment(AttachmentKey.DRAFT.name(), FileUtil
        .hexMD5(draftBuffer), draftBuffer));
    attachments.add(new Attachment(AttachmentKey.THUMBNAIL.name(), FileUtil
        .hexMD5(thumbnailBuffer), thumbnailBuffer));

    // Save these images to the picture resource
    destination.putAttachments(picture, attachments);

    // Return the new Picture reference object
    return picture;
  }

  /**
   * Determine if the image is in a supported format. If not, throw and exception.
   * 
   * @param image the image format
   * @throws MagickException an error occurred while checking the format
   * @throws UnsupportedImageException the format is not supported
   */
  private void checkFormat(MagickImage image) throws MagickException,
      UnsupportedImageException {
    String imageFormat = image.getImageFormat();
    // The format string must match an entry exactly.
    if (!ImageUtil.SUPPORTED_IMAGE_FORMATS.contains(imageFormat)) {
      throw new UnsupportedImageException(imageFormat
          + " image are not supported by " + ApplicationProperties.APPLICATION_NAME);
    }
  }

  /**
   * Check to see if the required size of this image against the role and page size is
   * large enough.
   * 
   * @param image the image to check
   * @param role the image role
   * @throws MagickException other error occurred
   * @throws ImageImportException the image is not large enough for the defined role
   */
  private void checkRequiredSize(MagickImage image, PictureRole role, PageSize pageSize)
      throws MagickException, ImageImportException {

    // Only background roles have a minimum size; every other role accepts any size. Cover
    // backgrounds use the two-page check.
    if (PictureRole.PageBackground.equals(role)) {
      // Check the size of the image and if it is too small,
      // notify the caller
      if (!ImageUtil.isBackgroundImage(image, pageSize)) {
        throw new ImageImportException("This image is too small to be used as a "
            + WordUtils.uncapitalize(role.toString()));
      }
    } else if (PictureRole.TwoPageBackground.equals(role) ||
        PictureRole.CoverBackground.equals(role)) {

      // Check the size of the image and if it is too small,
      // notify the caller
      if (!ImageUtil.isTwoPageBackgroundImage(image, pageSize)) {
        throw new ImageImportException("This image is too small to be used as a "
            + WordUtils.uncapitalize(role.toString()));
      }
    }
  }

  /**
   * Determine the screen size of the picture.
   * 
   * @return the screen size of the image
   */
  private Dimension newScreenSize(Dimension printSize, SizeHint hint) {
    // hint is passed as given and may be null for roles other than Candid.
    return PictureUtil.getHintedSize(hint, printSize.width, printSize.height);
  }

  /**
   * Determine the size of the thumbnail version of the image.
   * 
   * @param screenSize the screen size
   * @param thumbnailSize the thumbnail size
   * @return the new dimension to be used as a thumbnail
   */
  private Dimension newThumbnailSize(Dimension screenSize, int thumbnailSize) {
    return newScaledDimension(
        screenSize,
        newProportionalScalingFactor(screenSize.width, screenSize.height, thumbnailSize,
            thumbnailSize));
  }

  /**
   * Determine the size of the draft version of the image.
   * 
   * @param screenSize the screen size
   * @param thumbnailSize the thumbnail size
   * @return the new dimension to be used as a draft
   */
  private Dimension newDraftSize(Dimension screenSize, int thumbnailSize) {
    return newScaledDimension(
        screenSize,
        Math.max(
            // the normal thumbnail
            newProportionalScalingFactor(screenSize.width, screenSize.height,
                thumbnailSize, thumbnailSize),

            // the factor for half the size
            newProportionalScalingFactor(screenSize.width / 2.0,
                screenSize.height / 2.0, thumbnailSize, thumbnailSize)));
  }

  /**
   * Get the size factor not to exceed the given target width and height.
   * 
   * @param currentWidth the current width dimension
   * @param currentHeight the current height dimension
   * @param targetWidth the target width dimension
   * @param targetHeight the target height dimension
   * @return the sizing multiplier to fit within the given dimensions
   */
  private double newProportionalScalingFactor(double currentWidth, double currentHeight,
      double targetWidth, double targetHeight) {
    // The smaller factor keeps both axes within the target: 300x150 into 150x150 gives min(0.5,
    // 1.0) = 0.5. A zero dimension gives an infinite ratio in double arithmetic rather than an
    // exception.
    return Math.min((targetWidth / currentWidth), (targetHeight / currentHeight));
  }

  /**
   * Return the scaled dimension here to avoid casts.
   * 
   * @param size the size to scale
   * @param scale the scaling factor
   * @return a scaled dimension
   */
  private Dimension newScaledDimension(Dimension size, double scale) {
    return new Dimension(PixelUtil.intRound(size.width * scale),
        PixelUtil.intRound(size.height * scale));
  }

  /**
   * Create the scaled blob for use as a thumnail
   * 
   * @param unscaled the unscaled original
   * @param scaledSize the desired scaled size
   * @param quality the quality setting of the blob image
   * @return a blob image
   * @throws MagickException an error occurred building the scaled image
   */
  private byte[] newScaledBlob(MagickImage unscaled, Dimension scaledSize, int quality)
      throws MagickException {

    // Get the image data
    byte[] blob = null;

    // Scaled images for use as screen or thumbnail versions
    MagickImage scaled = null;

    // Only the scaled copy is destroyed here; the unscaled image stays owned by the caller.
    try {
      // Create the image references for manipulation
      scaled =
          ImageUtil
              .getScaledImage(unscaled, scaledSize.width, scaledSize.height);

      // Get the thumbnail image data
      scaled.setQuality(quality);
      // Quality is set before encoding so that the bytes reflect it.
      blob = ImageUtil.getImageBytes(scaled);

    } finally {
      // Destroy the image references
      if (scaled != null) {
        scaled.destroyImages();
      }
    }
    return blob;
  }
}
