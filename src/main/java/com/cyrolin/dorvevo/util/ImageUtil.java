/*
 * Loads images through the JMagick binding, rejects unsupported color spaces, and answers sizing
 * questions such as whether an image has enough resolution to fill one page or a two-page spread
 * with bleed. It also crops and scales images to a 4:5 portrait shape. It converts a MagickImage
 * into a Java BufferedImage by copying its pixels into a byte array and wrapping that array in a
 * matching color model. It writes or rescales BufferedImages with ImageIO and Java 2D. All members
 * are static and the only fields are constants, so calls share no state; the getImage overloads
 * apply the color-space check before any other method sees the image.
 */
package com.cyrolin.dorvevo.util;

import com.google.common.collect.ImmutableList;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.exception.UnsupportedImageException;
import com.cyrolin.dorvevo.model.PortraitLayout;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

public class ImageUtil {
    // Image formats
    public static final String JPEG = "JPEG";
    public static final String PNG = "PNG";
    public static final String GIF = "GIF";
    public static final String TIFF = "TIFF";
    public static final String FPX = "FPX";

    /**
     * Immutable list of the five format names above, in declaration order.
     */
    public static final ImmutableList<String> SUPPORTED_IMAGE_FORMATS = new ImmutableList.Builder<String>().add(JPEG).add(PNG)
            .add(GIF).add(TIFF).add(FPX).build();

    /**
     * Width divided by height for a portrait, 0.8.
     */
    public static final double PORTRAIT_ASPECT_RATIO = 4d / 5d;
    /**
     * Tolerance on the portrait ratio: any ratio within 0.8 ± 0.00333 counts as already portrait
     * and is left uncropped.
     */
    public static final double PORTRAIT_ASPECT_RATIO_DELTA = 1d / 300d;

    public static boolean isBackgroundImage(MagickImage image, PageSize pageSize) throws MagickException {
        Dimension imageDimension = image.getDimension();
        return isBackgroundImage(imageDimension, pageSize);
    }

    /**
     * Pixels per unit are found separately for each side, with 0.06 added to each page side for
     * bleed; the smaller of the two must reach 200. For example, a page of 8.5 by 11 needs an
     * image of at least 1712 by 2212 pixels, since 8.56 × 200 = 1712 and 11.06 × 200 = 2212.
     */
    public static boolean isBackgroundImage(Dimension imageDimension, PageSize pageSize) throws MagickException {
        // bleed lines are at 0.03" so to obtain the final height and the final width you should add 0.06" to both,
        // height and width.

        double verticalDPI = imageDimension.getHeight() / (pageSize.getHeight() + 0.06);
        double horizontalDPI = imageDimension.getWidth() / (pageSize.getWidth() + 0.06);

        return (200d <= Math.min(verticalDPI, horizontalDPI)) ? true : false;
    }

    public static boolean isTwoPageBackgroundImage(MagickImage image, PageSize pageSize) throws MagickException {
        Dimension imageDimension = image.getDimension();
        return isTwoPageBackgroundImage(imageDimension, pageSize);
    }

    /**
     * Same test as isBackgroundImage, but the width must cover two page widths plus one bleed
     * allowance. For an 8.5 by 11 page that is (17 + 0.06) × 200 = 3412 pixels wide and 2212 high.
     */
    public static boolean isTwoPageBackgroundImage(Dimension imageDimension, PageSize pageSize) throws MagickException {
        // bleed lines are at 0.03" so to obtain the final height and the final width you should add 0.06" to both,
        // height and width.
        double verticalDPI = imageDimension.getHeight() / (pageSize.getHeight() + 0.06);
        double horizontalDPI = imageDimension.getWidth() / ((2 * pageSize.getWidth()) + 0.06);

        return (200d <= Math.min(verticalDPI, horizontalDPI)) ? true : false;
    }

    /**
     * Only color-space codes 1, 13 and 2 pass; any other code throws. Code 2 is the one the
     * conversion methods below send down the grayscale path.
     */
    private static void validateColorSpace(MagickImage image) throws UnsupportedImageException, MagickException {
        if (image.getColorspace() != 1 && image.getColorspace() != 13
                && image.getColorspace() != 2) {
            throw new UnsupportedImageException("This image uses an unsupported color space");
        }
    }

    /**
     * The image is fully loaded before its color space is checked, so an unsupported file still
     * costs a complete read before the exception is thrown.
     */
    public static MagickImage getImage(String imageFilePath) throws MagickException, UnsupportedImageException {
        ImageInfo info = new ImageInfo(imageFilePath);

        MagickImage image = new MagickImage(info);
        validateColorSpace(image);
        return image;
    }

    public static MagickImage getImage(File imageFile) throws MagickException, UnsupportedImageException {
        return getImage(imageFile.getAbsolutePath());
    }

    /**
     * Reads from in-memory bytes with an ImageInfo that holds no file name, then applies the same
     * color-space check as the path overload.
     */
    public static MagickImage getImage(byte[] imageBytes) throws MagickException, UnsupportedImageException {
        ImageInfo info = new ImageInfo();
        MagickImage image = new MagickImage(info, imageBytes);
        validateColorSpace(image);
        return image;
    }

    public static MagickImage getScaledImage(MagickImage image, int width, int height) throws MagickException {
        return image.scaleImage(width, height);
    }

    public static byte[] getImageBytes(MagickImage image) throws MagickException {
        return getImageBytes(image, new ImageInfo());
    }

    /**
     * Encodes the image with whatever settings the given ImageInfo carries; the one-argument
     * overload passes a fresh ImageInfo with no options set.
     */
    public static byte[] getImageBytes(MagickImage image, ImageInfo options) {
        return image.imageToBlob(options);
    }

    /**
     * Treats the size of one data-buffer element as the size of a pixel. For example, an
     * int-backed 100×100 image gives 32 × 100 × 100 / 8 = 40000 bytes.
     */
    public static int getByteCount(BufferedImage image) {
        int bitsPerPixel = DataBuffer.getDataTypeSize(image.getRaster().getDataBuffer().getDataType());

        return (bitsPerPixel * image.getWidth() * image.getHeight()) / 8;
    }

    /**
     * A null image is returned as null. If the ratio is already within tolerance and the image is
     * small enough, the same object comes back uncropped. Otherwise the image is center-cropped to
     * 4:5, then scaled down if it exceeds the portrait limits.
     */
    public static MagickImage createPortraitImage(MagickImage image) throws MagickException {
        // assume the full size image is the one we're interested in

        MagickImage portraitImage = image;

        if (image != null) {
            int originalWidth = image.getDimension().width;
            int originalHeight = image.getDimension().height;

            int clippedWidth = originalWidth;
            int clippedHeight = originalHeight;

            // Portrait aspect ratio is 0.8
            // We will allow a delta of 1/300.
            double aspectRatio = getAspectRatio(image);
            // Images close enough to 0.8 skip cropping entirely, so near-portrait images keep
            // their full area.
            if (Math.abs(PORTRAIT_ASPECT_RATIO - aspectRatio) > PORTRAIT_ASPECT_RATIO_DELTA) {
                if (aspectRatio > PORTRAIT_ASPECT_RATIO) {
                    // Too wide: keep the height and cut the width. For example, 1000×1000 has
                    // ratio 1.0, giving width 800.
                    clippedWidth = (int) (originalHeight * PORTRAIT_ASPECT_RATIO);
                } else {
                    // Too tall: keep the width and cut the height. For example, 800×1200 has ratio
                    // 0.667, giving height 800 / 0.8 = 1000.
                    clippedHeight = (int) ((double) originalWidth / PORTRAIT_ASPECT_RATIO);
                }

                int heightDiff = originalHeight - clippedHeight;
                int widthDiff = originalWidth - clippedWidth;

                // Half of the removed amount goes on each side, so the crop is centered. For
                // 1000×1000 the crop rectangle is (100, 0, 800, 1000).
                int newX = widthDiff / 2;
                int newY = heightDiff / 2;

                portraitImage = image.cropImage(new Rectangle(newX, newY, clippedWidth, clippedHeight));
            }

            // Now scale the portrait image if it exceeds max dimensions
            int maxWidth = PixelUtil.pointsToPixels(PortraitLayout.MAX_PORTRAIT_WIDTH, 300);
            int maxHeight = PixelUtil.pointsToPixels(PortraitLayout.MAX_PORTRAIT_HEIGHT, 300);

            if (portraitImage.getDimension().width > maxWidth || portraitImage.getDimension().height > maxHeight) {
                portraitImage = getScaledImage(portraitImage, maxWidth, maxHeight);
            }
        }

        return portraitImage;
    }

    /**
     * Width over height as doubles. A 1000×1250 image gives 0.8.
     */
    public static double getAspectRatio(MagickImage image) throws MagickException {
        Dimension d = image.getDimension();
        return (d.getWidth() / d.getHeight());
    }

    public static BufferedImage getScreenImage(MagickImage magickImage) throws Exception {

        return magickImageToBufferedImage(magickImage);
    }

    /**
     * The channel map and bytes per pixel are chosen from the color space and matte flag. Color
     * space 2 uses "I" (1 byte) or "IA" (2 bytes); anything else uses "RGB" (3 bytes) or "RGBA" (4
     * bytes). The pixels are wrapped in a BufferedImage with a custom color model and then drawn
     * onto a standard TYPE_BYTE_GRAY or TYPE_INT_ARGB image, which is what is returned.
     */
    public static BufferedImage magickImageToBufferedImage(MagickImage magickImage) throws MagickException {
        Dimension dim = magickImage.getDimension();
        int bytesPerPixel = 3;
        String map = "RGB";
        if (magickImage.getColorspace() == 2) {
            if (magickImage.getMatte()) {
                bytesPerPixel = 2;
                map = "IA";
            } else {
                bytesPerPixel = 1;
                map = "I";
            }
        } else {
            if (magickImage.getMatte()) {
                bytesPerPixel = 4;
                map = "RGBA";
            }
        }
        // One byte per channel. For example, a 100×50 RGBA image needs 100 × 50 × 4 = 20000 bytes.
        // The array must match the map, or dispatchImage and the raster built below disagree on
        // the layout.
        int size = dim.width * dim.height * bytesPerPixel;
        byte[] pixels = new byte[size];
        magickImage.dispatchImage(0, 0, dim.width, dim.height, map, pixels);
        BufferedImage base = null;
        BufferedImage screen = null;

        if (magickImage.getColorspace() == 2) {
            base = createGrayscaleImage(dim.width, dim.height, pixels, magickImage.getMatte());
            screen = new BufferedImage(base.getWidth(), base.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        } else {
            base = createInterleavedRGBImage(dim.width, dim.height, 8, pixels, magickImage.getMatte());
            screen = new BufferedImage(base.getWidth(), base.getHeight(), BufferedImage.TYPE_INT_ARGB);
        }

        // Drawing copies the pixels out of the wrapped byte array into the standard image type.
        // The returned image therefore owns its own pixel storage, independent of the pixels
        // array.
        Graphics2D g2d = screen.createGraphics();
        g2d.drawImage(base, 0, 0, null);
        g2d.dispose();

        return screen;
    }

    /**
     * Scales only when the image is larger than width or height, then converts the smaller copy.
     * Unlike the one-argument overload, it returns the byte-backed image directly, without
     * redrawing into a standard type.
     */
    public static BufferedImage magickImageToBufferedImage(MagickImage magickImage, int width, int height) throws MagickException {

        Dimension dim = magickImage.getDimension();
        boolean isScaled = dim.width > width || dim.height > height;

        MagickImage source = null;
        if (isScaled) {
            // From here on dim holds the scaled size, so the pixel buffer and raster match the
            // copy, not the original.
            source = magickImage.scaleImage(width, height);
            dim = source.getDimension();
        } else {
            source = magickImage;
        }

        int bytesPerPixel = 3;
        String map = "RGB";
        // The channel layout is decided from the original image's color space and matte flag,
        // while pixels are read from source.
        if (magickImage.getColorspace() == 2) {
            if (magickImage.getMatte()) {
                bytesPerPixel = 2;
                map = "IA";
            } else {
                bytesPerPixel = 1;
                map = "I";
            }
        } else {
            if (magickImage.getMatte()) {
                bytesPerPixel = 4;
                map = "RGBA";
            }
        }
        int size = dim.width * dim.height * bytesPerPixel;
        byte[] pixels = new byte[size];
        source.dispatchImage(0, 0, dim.width, dim.height, map, pixels);
        BufferedImage image = null;

        if (magickImage.getColorspace() == 2) {
            image = createGrayscaleImage(dim.width, dim.height, pixels, magickImage.getMatte());
        } else {
            image = createInterleavedRGBImage(dim.width, dim.height, 8, pixels, magickImage.getMatte());
        }

        // Only the temporary scaled copy is destroyed; the caller's image is never destroyed here.
        if (isScaled) {
            source.destroyImages();
        }

        return image;
    }

    /**
     * Builds an sRGB image directly over data with one byte per band, interleaved as R,G,B(,A).
     * data must hold at least imageWidth × imageHeight × pixelStride bytes.
     */
    private static BufferedImage createInterleavedRGBImage(int imageWidth, int imageHeight, int imageDepth, byte[] data, boolean hasAlpha) {

        int pixelStride;
        int transparency;
        if (hasAlpha) {
            pixelStride = 4;
            transparency = Transparency.TRANSLUCENT;
        } else {
            pixelStride = 3;
            transparency = Transparency.OPAQUE;
        }

        // Band offsets run 0..stride-1 within each pixel, and each row is imageWidth × pixelStride
        // bytes. For example, a 2-pixel-wide RGBA row is 8 bytes, with alpha at offsets 3 and 7.
        int[] numBits = new int[pixelStride];
        int[] bandoffsets = new int[pixelStride];
        for (int i = 0; i < pixelStride; i++) {
            numBits[i] = imageDepth;
            bandoffsets[i] = i;
        }

        // create a component color model
        ComponentColorModel ccm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), numBits, hasAlpha, false, transparency,
                DataBuffer.TYPE_BYTE);

        // create the bandOffset array as well, required for a Pixel Interleaved
        // Sample model
        // create a pixel interleaved sample model
        PixelInterleavedSampleModel csm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageWidth, imageHeight, pixelStride,
                imageWidth * pixelStride, bandoffsets);

        // create a byte data buffer using the image data buffer obtained from
        // magick image
        DataBuffer dataBuf = new DataBufferByte(data, imageWidth * imageHeight * pixelStride);

        // create the raster using the data buffer, sample model, and location
        WritableRaster wr = Raster.createWritableRaster(csm, dataBuf, new Point(0, 0));

        // Alpha is declared not premultiplied, which matches how the raw RGBA bytes were
        // requested.
        return new BufferedImage(ccm, wr, false, null);
    }

    /**
     * Gray counterpart of createInterleavedRGBImage: one intensity byte per pixel, or intensity
     * then alpha when hasAlpha is true, in the CS_GRAY color space.
     */
    private static BufferedImage createGrayscaleImage(int imageWidth, int imageHeight, byte[] data, boolean hasAlpha) {
        int imageDepth = 8;

        int pixelStride;
        int transparency;
        if (hasAlpha) {
            pixelStride = 2;
            transparency = Transparency.TRANSLUCENT;
        } else {
            pixelStride = 1;
            transparency = Transparency.OPAQUE;
        }

        int[] numBits = new int[pixelStride];
        int[] bandoffsets = new int[pixelStride];
        for (int i = 0; i < pixelStride; i++) {
            numBits[i] = imageDepth;
            bandoffsets[i] = i;
        }

        // create a component color model
        ComponentColorModel ccm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), numBits, hasAlpha, false, transparency,
                DataBuffer.TYPE_BYTE);

        // create the bandOffset array as well, required for a Pixel Interleaved
        // Sample model
        // create a pixel interleaved sample model
        PixelInterleavedSampleModel csm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageWidth, imageHeight, pixelStride,
                imageWidth * pixelStride, bandoffsets);

        // create a byte data buffer using the image data buffer obtained from
        // magick image
        DataBuffer dataBuf = new DataBufferByte(data, imageWidth * imageHeight * pixelStride);

        // create the raster using the data buffer, sample model, and location
        WritableRaster wr = Raster.createWritableRaster(csm, dataBuf, new Point(0, 0));

        return new BufferedImage(ccm, wr, false, null);
    }

    /**
     * Takes the smaller of the two ratios so that both sides fit. For example, 400×200 into
     * 100×100 gives min(0.25, 0.5) = 0.25, producing 100×50. The image's width and height must
     * already be known.
     */
    public static double getProportionalScale(final Image image, final double width, final double height) {
        return Math.min(width / image.getWidth(null), height / image.getHeight(null));
    }

    public static double getProportionalScale(final double initialWidth, final double initialHeight, final double width, final double height) {
        return Math.min(width / initialWidth, height / initialHeight);
    }

    /**
     * Uses the first ImageIO writer registered for the format's name; next() throws
     * NoSuchElementException when none is registered.
     */
    public static void putImage(BufferedImage image, File file, ImageFormat format) throws FileNotFoundException, IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format.getImageMagickFormat()).next();
        ImageWriteParam param = null;

        // Only JPEG gets explicit settings, at quality 0.85. For other formats param stays null,
        // and the writer uses its defaults.
        if (ImageFormat.JPEG.equals(format)) {
            param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(0.85f);
        }

        FileImageOutputStream tempOutput = null;
        try {
            tempOutput = new FileImageOutputStream(file);
            writer.setOutput(tempOutput);
            IIOImage iio = new IIOImage(image, null, null);
            writer.write(null, iio, param);
            tempOutput.close();
        } finally {
            // The stream is also closed inside try. This second close covers the path where write
            // throws, and any IOException from it is swallowed.
            if (tempOutput != null) {
                try {
                    tempOutput.close();
                } catch (IOException e) {

                }
            }
        }

    }

    /**
     * Stretches the source to exactly width×height with bicubic interpolation, without keeping the
     * aspect ratio. The source type must not be TYPE_CUSTOM, because the BufferedImage constructor
     * rejects that type.
     */
    public static BufferedImage getScaledInstance(BufferedImage source, int width, int height) {

        BufferedImage destination = new BufferedImage(width, height, source.getType());

        Graphics2D g2d = destination.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.drawImage(source, 0, 0, width, height, null);
        g2d.dispose();

        return destination;
    }
}
