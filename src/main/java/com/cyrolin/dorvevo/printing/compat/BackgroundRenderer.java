package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.print.DamagedBackgroundRenderer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.RenderUtil;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import magick.MagickImage;

/**
 * The BackgroundRenderer class implements Renderer to render a background
 * <code>Picture</code> instance.  The background is scaled to cover the bleed
 * area of the page that it is rendered upon.
 */
public class BackgroundRenderer implements Renderer {

    /**
     * The <code>BACKGROUND_BLEED</code> constant defines the extra width
     * and height, in points, on each side to scale the background to.  This
     * parameter is used to provide background for bleeding edges.
     */
    public static final float BACKGROUND_BLEED = 9.0f;

    /**
     * The instance variable <code>manager</code> defines the <code>AttachmentManager</code>
     * instance used by this <code>BackgroundRenderer</code>.  The
     * <code>AttachmentManager</code> instance is required by this
     * <code>BackgroundRenderer</code> in order to load the <code>Attachment</code>
     * from the data store and create an image from the Attachment.
     */
    private final AttachmentManager manager;
    /**
     * The instance variable <code>background</code> defines the
     * <code>Picture</code> instance that is produced by this
     * <code>BackgroundRenderer</code>.  The <code>Picture</code> is only used by
     * this <code>BackgroundRenderer</code> for loading an <code>Attachment</code>
     * from the data store and is not modified in any way.
     */
    private final Picture background;
    /**
     * The instance variable <code>size</code> defines the
     * <code>PageSize</code> instance used by this <code>BackgroundRenderer</code>
     * instance.  The <code>PageSize</code> instance is used to determine the
     * size that the background should be scaled to when rendering.
     */
    private final PageSize size;
    /**
     * The instance variable <code>quality</code> defines the
     * <code>PrintQuality</code> for this <code>BackgroundRenderer</code>.  The
     * <code>PrintQuality</code> determines the attachment that is loaded
     * for the background and how it is converted for drawing.
     */
    private final PrintQuality quality;
    /**
     * The instance variable <code>damagedBackgroundRenderer</code> defines the
     * <code>DamagedBackgroundRenderer</code> sub-renderer object to be used by this
     * <code>BackgroundRenderer</code> when there is a problem rendering.  The
     * <code>DamagedBackgroundRenderer</code> is used when the background image
     * could not be loaded or cannot be printed.
     */
    private final DamagedBackgroundRenderer damagedBackgroundRenderer;
    /**
     * The instance variable <code>logger</code> defines the <code>Logger</code>
     * instance used by this <code>BackgroundRenderer</code> to generate
     * logging information.  The <code>Logger</code> instance is initialized
     * to use the name of the <code>BackgroundRenderer</code> as the <code>Logger</code>
     * name.
     */
    private final Logger logger = Logger.getLogger(BackgroundRenderer.class.getName());

    /**
     * The constructor initializes the newly created <code>BackgroundRenderer</code>
     * instance.  The <code>AttachmentManager</code> manager is stored to load the
     * <code>Attachment</code> for the background.  The <code>PageSize</code> instance
     * is stored to establish the size the background is scaled to.  The
     * <code>PrintQuality</code> instance is stored to establish the rendering
     * parameters.
     * 
     * @param manager an <code>AttachmentManager</code> instance used to load the
     * background attachment.
     * @param background a <code>Picture</code> instance to be rendered by this
     * BackgroundRenderer object.
     * @param size the <code>PageSize</code> instance that specifies both
     * the width and height of the page the background is scaled to.
     * @param quality a <code>PrintQuality</code> instance that affects the
     * rendered quality and time of the <code>BackgroundRenderer</code> object.
     * @param damagedBackgroundRenderer The <code>DamagedBackgroundRenderer</code> that
     * should be used by this <code>BackgroundRenderer</code> when there is a problem 
     * loading or rendering the background.
     * @throws NullPointerException if the <code>manager</code> argument is
     * <code>null</code>.
     * @throws NullPointerException if the <code>Picture</code> argument is 
     * <code>null</code>.
     * @throws NullPointerException if the <code>PageSize</code> argument is 
     * <code>null</code>.
     * @throws NullPointerException if the <code>PrintQuality</code> argument is
     * <code>null</code>.
     * @throws NullPointerException if the <code>DamagedBackgroundRenderer</code> argument
     * is <code>null</code>.
     */
    public BackgroundRenderer(
        AttachmentManager manager, Picture background, PageSize size, PrintQuality quality,
        DamagedBackgroundRenderer damagedBackgroundRenderer
    ) {

        //
        // Save the attachment manager.
        //
        if (manager == null) {
            // Every argument is null-checked before it is stored, so a constructed renderer never
            // holds a null field and render() needs no null checks of its own.
            throw new NullPointerException("The manager argument can not be null.");
        }
        this.manager = manager;

        //
        // Save the background.
        //
        if (background == null) {
            throw new NullPointerException("The background argument can not be null.");
        }
        this.background = background;

        //
        // Save the size.
        //
        if (size == null) {
            throw new NullPointerException("The size argument can not be null.");
        } 
        this.size = size;

        //
        // Save the quality.
        //
        if (quality == null) {
            throw new NullPointerException("The quality argument can not be null.");
        }
        this.quality = quality;

        //
        // Save the damaged background renderer.
        //
        if (damagedBackgroundRenderer == null) {
            throw new NullPointerException("The damagedBackgroundRenderer can not be null.");
        }
        this.damagedBackgroundRenderer = damagedBackgroundRenderer;
    }

    /**
     * The <code>render()</code> method renders this <code>BackgroundRenderer</code>
     * instance by drawing the image stored in the associated <code>Picture</code> object
     * scaled to cover the bleeding edges of the page.
     * 
     * @param g2d the <code>Graphics2D</code> instance to draw the <code>Picture</code>
     * instance background onto.
     */
    @Override
    public void render(Graphics2D g2d) {

        //
        // Calculate the final width of the scaled background.
        //
        float scale = 72.0f;
        // The page size is multiplied by 72, so it is taken in inches and w and h are in points.
        // The bleed is added on both sides: an 8.5 by 11 page gives w = 612 + 18 = 630 and h = 792
        // + 18 = 810.
        float w = (float) (this.size.getWidth() * scale) + BACKGROUND_BLEED * 2;
        float h = (float) (this.size.getHeight() * scale) + BACKGROUND_BLEED * 2;

        //
        // Load the image
        //
        AttachmentKey key = RenderUtil.getAttachmentForQuality(this.quality);
        // image stays null on every failure path, whether the load throws or the format is
        // unusable. A null image is what sends drawing to the damaged renderer below.
        BufferedImage image = null;
        MagickImage magickImage = null;

        try {
            // Any exception thrown while loading or converting is caught below and only logged, so
            // render() never fails because of a bad attachment.
            magickImage = manager.getMagickImage(background.getHandle(), key);

            //
            // Make sure the image type is good.
            //
            boolean printable = 
                RenderUtil.isUsableFormat(magickImage.getImageFormat());

            // Only PRINT quality resamples the image to the full bleed size through PixelUtil at
            // 300. Every other quality takes the screen image, which the transform below stretches
            // to the same w by h area.
            if (printable && this.quality.equals(PrintQuality.PRINT)) {

                //
                // Resize the image to the desired amount and encode back into
                // a buffered image.
                //
                magickImage.setQuality(95);
                image = ImageUtil.magickImageToBufferedImage(magickImage,
                    PixelUtil.pointsToPixels(w, 300),
                    PixelUtil.pointsToPixels(h, 300));
            } else if (printable) {

                //
                // For other qualities, use the screen image.
                //
                image = ImageUtil.getScreenImage(magickImage);
            } else {

                //
                // If the image is blacklisted, do not render the image.
                //
                logger.log(Level.WARNING, 
                    String.format("background %s uses the blacklisted %s format.  It cannot be printed.", 
                        background.getHandle().getUUID(), background.getExtension()));
            }
        } catch (Exception generic) {
            logger.log(Level.WARNING,
                String.format("The attachment for resource %s could not be loaded.",
                background.getHandle().getUUID()), generic);
        } finally {

            //
            // Make certain that the magick objects are destroyed.
            //
            if (magickImage != null) {
                // This runs on every path, including after an exception, so the native image is
                // released once per call. The BufferedImage must already be produced before this
                // point.
                magickImage.destroyImages();
            }
        }

        //
        // Draw the image if it is usable.
        //
        if (image != null) {

            //
            // Compute the scale for the image, then draw scaled to
            // cover the output.
            //
            float pSX = w / image.getWidth();
            // The scales are set per axis, so the image is stretched to fill exactly w by h
            // without keeping its aspect ratio. For example, a 2625-pixel-wide image over w = 630
            // gives pSX = 0.24.
            float pSY = h / image.getHeight();
            Shape savedClip = g2d.getClip();

            // Shifting by the bleed puts the image's top-left corner 9 points above and left of
            // the page origin. The image therefore overhangs every page edge by BACKGROUND_BLEED.
            AffineTransform at = 
                AffineTransform.getTranslateInstance(-BACKGROUND_BLEED, -BACKGROUND_BLEED);
            at.scale(pSX, pSY);
            // clip() intersects with the caller's clip rather than replacing it, so the image
            // cannot paint outside either area.
            g2d.clip(new Rectangle2D.Float(-BACKGROUND_BLEED, -BACKGROUND_BLEED, w, h));
            g2d.drawImage(image, at, null);

            // Restoring the saved clip leaves g2d as the caller passed it. The transform was
            // handed to drawImage and never set on g2d.
            g2d.setClip(savedClip);
        } else {

            //
            // Draw the background damaged image.
            //
            logger.log(Level.WARNING, 
                String.format("The attachment for resource %s was not be found in the data store.",
                background.getHandle().getUUID()));
            // Both the unusable-format case and a load failure end here, so either one shows the
            // damaged background instead of leaving the page blank.
            this.damagedBackgroundRenderer.render(g2d);
        }
    }

    /**
     * The <code>getManager()</code> method retrieves the
     * <code>AttachmentManager</code> instance used by this
     * <code>BackgroundRenderer</code>.
     * 
     * @return the <code>AttachmentManager</code> instance used by this
     * <code>BackgroundRenderer</code>.
     */
    protected AttachmentManager getManager() {
        return manager;
    }

    /**
     * The <code>getBackground()</code> method retrieves the
     * <code>Picture</code> instance associated with this 
     * <code>BackgroundRenderer</code> instance.  This <code>Picture</code> 
     * instance is the data bean source data for this 
     * <code>BackgroundRenderer</code>.
     * 
     * @return the <code>Picture</code> instance associated with this
     * <code>BackgroundRenderer</code>.
     */
    protected Picture getBackground() {
        return background;
    }
}
