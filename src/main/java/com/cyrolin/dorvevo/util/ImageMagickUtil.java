package com.cyrolin.dorvevo.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

/**
 * Utility class for working with ImageMagick APIs.
 */
public class ImageMagickUtil {

	/**
	 * Creates a BufferedImage from the contents of the given file.
	 * 
	 * @param fileName
	 *            File wherein the image resides.
	 * @return BufferedImage An instance of the BufferedImage representing the contents of the file.
	 */
	public static BufferedImage getImage(String fileName) throws magick.MagickException, Exception {

		// Set up file to be read
		ImageInfo info = new ImageInfo(fileName);
		// The pixels are held in memory more than once while the ImageMagick image is copied into
		// a BufferedImage.
		MagickImage image = new MagickImage(info);
		return magickImageToBufferedImage(image);
	}

	public static MagickImage getMagickImage(String fileName) throws magick.MagickException {

		ImageInfo info = new ImageInfo(fileName);
		return new MagickImage(info);
	}

	/**
	 * Creates a scaled down version of the given highResImage. The "low res" image is created by dividing the width and height
	 * of the high res image by two.
	 * 
	 * 
	 * @return The "low res" image
	 * @throws MagickException
	 */
	public static MagickImage createLowResImage(MagickImage highResImage) throws MagickException {

		// Calculate the new dimension for the scaled image
		Dimension imageDimension = highResImage.getDimension();
		// Integer division rounds down: 101x75 becomes 50x37, and a side of 1 pixel becomes 0.
		return highResImage.scaleImage(imageDimension.width / 2, imageDimension.height / 2);
	}

	/**
     * Creates a standard java.awt.image.BufferedImage from the magickImage retrieved from the ImageMagick engine.
     * @param magickImage the image returned from the ImageMagick engine
     * @return the corresponding BufferedImage to use in other java APIs
     * @throws Exception a generic Exception into which any errors are wrapped
     */
	public static BufferedImage magickImageToBufferedImage(MagickImage magickImage) throws Exception {

		// Get the height and width of the image
                Dimension dim = magickImage.getDimension();

                // Determine how much memory needs to be accounted for to hold the RGB data.
                int size = dim.width * dim.height;

                // Convert into a byte array.
                byte[] pixels = new byte[size * 3];
                // The "RGB" map asks for three bytes per pixel in R, G, B order, which is why the
                // array holds width*height*3 bytes; e.g. 640x480 needs 921,600. The product is an
                // int, so images above about 715 million pixels overflow it.
                magickImage.dispatchImage(0, 0, dim.width, dim.height, "RGB", pixels);

                // Create a buffered image based on the RGB data we just got.
                BufferedImage bimage = createInterleavedRGBImage(dim.width, dim.height, 8, pixels, false);

                // Get the Color Model of the BufferedImage
                ColorModel cm = bimage.getColorModel();

                // Get the raster member from the buffered image.
                Raster raster = bimage.getData();

                // getData() returned a copy of the pixels, so the final image owns its own raster
                // and does not share the pixels array.
                WritableRaster writableRaster = null;

                // If the Raster is already WritableRaster then use it as image raster
                // else 
		// create a compatible WritableRaster to be used for the image.
                if (raster instanceof WritableRaster) {
                    writableRaster = (WritableRaster) raster;
                } // Else raster is not already WritableRaster so create one.
                else {
                    writableRaster = raster.createCompatibleWritableRaster();
                }

                // Generate new BufferedImage now
                return new BufferedImage(cm, writableRaster, false, null);
	}

	/**
     * Create a buffered image compatible with the Swing environment for further manipulation. Yes, it eats up memory. Yes, it
     * makes the GC cry.
     * <p>
     * @param imageWidth  The width of the image in pixels.
     * @param imageHeight The height of the image in pixels.
     * @param imageDepth  The number of bits per sample.
     * @param data        The actual image data.
     * @param hasAlpha    Whether the data includes an alpha channel or not.
     * @return the new BufferedImage
     */
	private static BufferedImage createInterleavedRGBImage(int imageWidth, int imageHeight, int imageDepth, byte[] data, boolean hasAlpha) {

		// Samples are interleaved, so each pixel takes pixelStride consecutive bytes and a row
		// takes imageWidth*pixelStride bytes; e.g. 100 pixels wide without alpha gives rows of 300
		// bytes. data must hold at least imageWidth*imageHeight*pixelStride bytes.
		int pixelStride = 0;
                int transparency = 0;
                if (hasAlpha) {
                    pixelStride = 4;
                    transparency = Transparency.BITMASK;
                } // Else no alpha
                else {
                    pixelStride = 3;
                    transparency = Transparency.OPAQUE;
                }

                int[] numBits = new int[pixelStride];
                int[] bandoffsets = new int[pixelStride];

                // Band offsets 0, 1, 2 map the byte order straight to the sRGB components,
                // matching the R, G, B order from dispatchImage; with alpha, the fourth byte is
                // alpha.
                for (int i = 0; i < pixelStride; i++) {
                    numBits[i] = imageDepth;
                    bandoffsets[i] = i;
                }

                ComponentColorModel ccm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), numBits, hasAlpha, false, transparency, DataBuffer.TYPE_BYTE);

                PixelInterleavedSampleModel csm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageWidth, imageHeight, pixelStride, imageWidth * pixelStride, bandoffsets);
                DataBuffer dataBuf = new DataBufferByte(data, imageWidth * imageHeight * pixelStride);
                WritableRaster wr = Raster.createWritableRaster(csm, dataBuf, new Point(0, 0));

                return new BufferedImage(ccm, wr, false, null);
	}

	// find all the file extensions in a folder
	// All extensions are lower case -- no distinction between TIFF and tiff
	private static Vector<String> findExtensions(File root) {

		Vector<String> extensions; // file extensions encountered
		Vector<File> folders; // folders awaiting check
		File folder; // folder in folders awaiting check
		File file; // file under examination
		String extension; // file extension
		String fileName; // name of file under examination
		String[] fileNames; // array of file names in the current folder
		long fileCount; // count of number of files checked
		int index; // loop index

		extensions = new Vector();
		folders = new Vector();
		folders.add(root);

		fileCount = 0;
		// Breadth-first walk: subfolders are queued and visited after the current folder's files.
		while (folders.size() > 0) {
			folder = folders.remove(0);
			fileNames = folder.list();
			for (index = 0; index < fileNames.length; ++index) {
				fileName = fileNames[index];
				file = new File(folder.getAbsolutePath() + File.separator + fileName);
				if (file.isDirectory())
					folders.add(file);
				else {
					++fileCount;
					// A name without a dot yields the whole lower-cased name, e.g. "README" gives
					// "readme", while "a.TIF" gives "tif".
					extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
					if (!extensions.contains(extension)) extensions.add(extension);
				}
			}
		}
		return extensions;
	}

	// find all the color spaces in a folder
	private static Vector<Integer> findColorSpaces(File root) {

		Vector<Integer> colorSpaces; // colorSpaces encountered
		Vector<File> folders; // folders awaiting check
		File folder; // folder in folders awaiting check
		File file; // file under examination
		String fileName; // name of file under examination
		String[] fileNames; // array of file names in the current folder
		long fileCount; // count of number of files checked
		MagickImage image;
		int index; // loop index

		colorSpaces = new Vector();
		folders = new Vector();
		folders.add(root);

		fileCount = 0;
		while (folders.size() > 0) {
			folder = folders.remove(0);
			fileNames = folder.list();
			for (index = 0; index < fileNames.length; ++index) {
				fileName = fileNames[index];
				file = new File(folder.getAbsolutePath() + File.separator + fileName);
				if (file.isDirectory())
					folders.add(file);
				else {
					// Every non-directory file is opened with ImageMagick; files it cannot read
					// are reported on standard output, skipped and not counted.
					try {
						image = getMagickImage(folder.getAbsolutePath() + File.separator + fileName);
						++fileCount;
						// Each colour space value is printed once, when it is first seen.
						if (!colorSpaces.contains(image.getColorspace())) {
							colorSpaces.add(image.getColorspace());
							System.out.println(image.getColorspace());
						}
					} catch (Exception ex) {
						System.out.println("** unexpected exception processing " + folder.getAbsolutePath() + File.separator + fileName + " : " + ex.getMessage());
					}
				}
			}
		}
		System.out.println("findColorSpaces inspected " + fileCount + " files");
		return colorSpaces;
	}

	/**
	 * Simple testing code.
	 * <p>
	 * 
	 * @param args
	 *            Ignored
	 */
	public static void main(String[] args) {

		System.out.println(System.getProperty("java.library.path"));
		Vector<String> folders; // folders left to check
		Vector<String> files; // path names of the files to process
		String fileName;
		File folder; // folder entry that is being processed
		File file; // a file within the folder
		String[] fileNames; // names of files in the folder

		MagickImage imageMagickImage; // image produced by ImageMagickUtil

		Vector<String> badFiles; // file names in which a problem was encountered during processing

		long jaiTotalTime; // total milliseconds for loading images
		long imageUtilLowResTotalTime; // total milliseconds for creating a "low res" image
		long imageMagickBufferedImageTotalTime; // total milliseconds for loading BufferedImages
		long imageMagickTotalTime; // total milliseconds for loading MagickImage objects
		long imageMagickLowResTotalTime; // total milliseconds for creating "low res" images from MagickImage objects
		long blurTotalTime; // total milliseconds for blur operations
		int fileCount; // number of files processed
		long startTime, stopTime; // timing start and stop time
		int index; // loop index

		folders = new Vector();
		files = new Vector();
		badFiles = new Vector();
		// The queue accepts plain files as well as folders; a plain file goes straight into the
		// file list below.
		folders.add("/Users/tester/Desktop/DorveVo Testing Images/SampleSet/TIFF/Palm Tree (CMYK).tif");

		// determine ImageMagick image file extensions in a folder
		System.out.println("Determining file extensions");
		for (String extension : findExtensions(new File("/Users/tester/Desktop/DorveVo Testing Images/DorveVo 10 Sample Images"))) {
			System.out.println(extension);
		}
		System.out.println();

		// determine ImageMagck image color spaces in a folder
		System.out.println("Determining color spaces:");
		for (int colorSpace : findColorSpaces(new File("/Users/tester/Desktop/DorveVo Testing Images/Color Test Images"))) {
			System.out.println(colorSpace);
		}
		System.out.println();

		// Expands the queue into a flat list of file paths, descending into every subfolder.
		while (folders.size() > 0) {
			fileName = folders.remove(0);
			folder = new File(fileName);
			if (folder.isDirectory()) {
				fileNames = folder.list();
				for (String itemName : fileNames) {
					file = new File(folder.getAbsolutePath() + File.separator + itemName);
					if (file.isDirectory())
						folders.add(file.getAbsolutePath());
					else
						files.add(file.getAbsolutePath());
				}
			}

			else if (folder.isFile()) {
				files.add(folder.getAbsolutePath());
			}
		}
		fileCount = 0;
		jaiTotalTime = 0;
		imageUtilLowResTotalTime = 0;
		imageMagickBufferedImageTotalTime = 0;
		imageMagickTotalTime = 0;
		imageMagickLowResTotalTime = 0;
		blurTotalTime = 0;
		for (index = 0; index < 1; ++index) { // number of repetitions for testing
			for (String itemName : files) {
				System.out.println(itemName);
				try {
					// Asks the collector to run before each timing so that garbage from the
					// previous step is less likely to be collected inside the measured interval;
					// it is only a request.
					System.gc();
					startTime = System.currentTimeMillis();
					imageMagickImage = getMagickImage(itemName);
					stopTime = System.currentTimeMillis();
					imageMagickTotalTime += (stopTime - startTime);
					System.out.println("ImageMagickUtil.getMagickImage() in " + (stopTime - startTime) + " msecs");

                                        System.out.println("imageMagickImage.getColorSpace() returned " + imageMagickImage.getColorspace());

					// 12 is the CMYK colorspace
					if (imageMagickImage.getColorspace() == 12)
						System.out.println("... which is CMYK");
					else System.out.println("... which is not CMYK");

					System.gc();
					startTime = System.currentTimeMillis();
					// The result is discarded; only the time is measured.
					createLowResImage(imageMagickImage);
					stopTime = System.currentTimeMillis();
					imageMagickLowResTotalTime += (stopTime - startTime);
					System.out.println("ImageMagickUtil.createLowResImage() in " + (stopTime - startTime) + " msecs");

					System.gc();
					startTime = System.currentTimeMillis();
					getImage(itemName);
					stopTime = System.currentTimeMillis();
					imageMagickBufferedImageTotalTime += (stopTime - startTime);
					System.out.println("ImageMagickUtil.getImage() in " + (stopTime - startTime) + " msecs");

					fileCount++;
				} catch (Exception ex) {
					Logger.getLogger(ImageUtil.class.getName()).log(Level.SEVERE, null, ex);

					// A file that fails at any step is listed here and not counted, although the
					// timings of its earlier steps stay in the totals.
					badFiles.add(itemName);
				}
			}
		}
		System.out.println();
		System.out.println("File count: " + fileCount);
		System.out.println("ImageUtil.getImage() Total time: " + jaiTotalTime + " msec");
		// If no file was processed, fileCount is 0 and this first average throws
		// ArithmeticException.
		System.out.println("ImageUtil.getImage() Ave time: " + jaiTotalTime / fileCount);
		System.out.println("ImageUtil.createLowResImage() Total time: " + imageUtilLowResTotalTime + " msec");
		System.out.println("ImageUtil.createLowResImage() Ave time: " + imageUtilLowResTotalTime / fileCount);
		System.out.println("ImageMagickUtil.getImage() Total time: " + imageMagickBufferedImageTotalTime + " msec");
		System.out.println("ImageMagickUtil.getImage() Ave time: " + imageMagickBufferedImageTotalTime / fileCount);
		System.out.println("ImageMagickUtil.getMagickImage() Total time: " + imageMagickTotalTime + " msec");
		System.out.println("ImageMagickUtil.getMagickImage() Ave time: " + imageMagickTotalTime / fileCount);
		System.out.println("ImageMagickUtil.createLowResImage() Total time: " + imageMagickLowResTotalTime + " msec");
		System.out.println("ImageMagickUtil.createLowResImage() Ave time: " + imageMagickLowResTotalTime / fileCount);
		System.out.println("MagickImage.blurImage() Total time: " + blurTotalTime + " msec");
		System.out.println("MagickImage.blurImage() Ave time: " + blurTotalTime / fileCount);
		System.out.println();
		System.out.println("The following files were not processed:");
		for (String itemName : badFiles) {
			System.out.println(itemName);
		}
	}
}
