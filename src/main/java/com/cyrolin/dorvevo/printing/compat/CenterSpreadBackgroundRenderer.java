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
 * The <code>CenterSpreadBackgroundRenderer</code> class implements <code>Renderer</code> to render the
 * portion of a two-page background onto a <code>Graphics2D</code> instance.  For a given
 * <code>Attachment</code> instance, the <code>CenterSpreadBackgroundRenderer</code> is similar to a
 * <code>BackgroundRenderer</code> instance except that it scales the
 * <code>Attachment</code> instance to double the width of a page and draws only the half
 * belonging to either the left or the right page.
 */
public class CenterSpreadBackgroundRenderer implements Renderer {

    /**
     * The instance variable <code>background</code> defines the <code>Picture</code>
     * instance containing the <code>Attachment</code> to be cast across 2 different
     * <code>CenterSpreadBackgroundRenderer</code> instances.
     */
    private final Picture background;
    /**
     * The instance variable <code>size</code> defines the <code>PageSize</code>
     * instance that specifies the width and height of the bounds for a single
     * page.  The background is scaled to double the width of this size.
     */
    private final PageSize size;
    /**
     * The instance variable <code>manager</code> defines the <code>AttachmentManager</code>
     * instance used by this <code>CenterSpreadBackgroundRenderer</code> to load the
     * <code>Attachment</code> instance.
     */
    private final AttachmentManager manager;
    /**
     * The instance variable <code>quality</code> defines the <code>PrintQuality</code>
     * instance used to determine which <code>Attachment</code> instance should be used
     * for this <code>CenterSpreadBackgroundRenderer</code> instance.
     */
    private final PrintQuality quality;
    /**
     * The instance variable <code>damagedBackgroundRenderer</code> defines the
     * <code>DamagedBackgroundRenderer</code> sub-renderer object to be used by this
     * <code>CenterSpreadBackgroundRenderer</code> when there is a problem rendering.  The
     * <code>DamagedBackgroundRenderer</code> is used when the background image
     * could not be loaded or cannot be printed.
     */
    private final DamagedBackgroundRenderer damagedBackgroundRenderer;
    /**
     * The instance variable <code>isLeftPage</code> defines a <code>boolean</code>
     * indicator used to determine if the left or right page of the background should
     * be drawn by this <code>CenterSpreadBackgroundRenderer</code>.  When <code>isLeftPage</code> is true,
     * the left half of the image is rendered; otherwise the right half is rendered.  The
     * other half is clipped.
     */
    private final boolean isLeftPage;
    /**
     * The instance variable <code>logger</code> defines the <code>Logger</code>
     * instance used by this <code>CenterSpreadBackgroundRenderer</code> to generate messages for 
     * debugging and operator review.  If an <code>Attachment</code> for the associated
     * <code>Picture</code> object can not be loaded, a message will be logged.  The <code>Logger</code>
     * instance is initialized using the name of this <code>CenterSpreadBackgroundRenderer</code>
     * class.
     */
    private final Logger logger = Logger.getLogger(CenterSpreadBackgroundRenderer.class.getName());

    /**
     * The only constructor initializes the newly created
     * <code>CenterSpreadBackgroundRenderer</code> instance.  The <code>Picture</code> instance
     * containing the <code>Attachment</code> is stored, along with the <code>PageSize</code>
     * defining the dimensions of a single page, the <code>AttachmentManager</code> used to
     * load the <code>Attachment</code>, the <code>PrintQuality</code> defining which
     * <code>Attachment</code> is loaded, the <code>DamagedBackgroundRenderer</code> used
     * when the background cannot be drawn, and the flag selecting the page side.
     * 
     * @param background the <code>Picture</code> instance containing the
     * <code>Attachment</code> that is split across the two pages of the spread.
     * The <code>Picture</code> instance must be non-<code>null</code> or a 
     * <code>NullPointerException</code> will be thrown.
     * @param size the <code>PageSize</code> instance that specifies the width and
     * height of a single page of the spread.  The size instance must be
     * non-<code>null</code> or a <code>NullPointerException</code> will be thrown.
     * @param manager the <code>AttachmentManager</code> instance that the <code>Attachment</code>
     * should be taken from.  The <code>AttachmentManager</code> instance must be non-<code>null</code>
     * or a <code>NullPointerException</code> will be thrown.
     * @param quality the desired <code>PrintQuality</code> for this
     * <code>CenterSpreadBackgroundRenderer</code>.  The <code>PrintQuality</code> instance must
     * be non-<code>null</code> or a <code>NullPointerException</code> will be thrown.
     * @param damagedBackgroundRenderer the <code>DamagedBackgroundRenderer</code> used when
     * the background cannot be loaded or printed.
     * @param isLeftPage <code>true</code> to render the left half of the spread,
     * <code>false</code> to render the right half.
     * @throws NullPointerException if the <code>Picture</code> argument is <code>null</code>.
     * @throws NullPointerException if the <code>PageSize</code> argument is <code>null</code>.
     * @throws NullPointerException if the <code>DamagedBackgroundRenderer</code> argument is <code>null</code>.
     * @throws NullPointerException if the <code>PrintQuality</code> argument is <code>null</code>.
     * @throws NullPointerException if the <code>AttachmentManager</code> argument is 
     * <code>null</code>.
     */
    public CenterSpreadBackgroundRenderer(
        Picture background, PageSize size, AttachmentManager manager, PrintQuality quality,
        DamagedBackgroundRenderer damagedBackgroundRenderer, boolean isLeftPage
    ) {

        //
        // Save the background.
        //
        if (background == null) {
            // Every object argument is null-checked, so render() can use the fields without
            // checks. isLeftPage is a primitive and needs no check.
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
        // Save the attachment manager.
        //
        if (manager == null) {
            throw new NullPointerException("The manager argument can not be null.");
        } 
        this.manager = manager;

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

        //
        // Save the is left page flag
        //
        this.isLeftPage = isLeftPage;
    }

    /**
     * The <code>render()</code> method renders the <code>CenterSpreadBackgroundRenderer</code>
     * instance into the supplied <code>Graphics2D</code> instance.  The
     * <code>CenterSpreadBackgroundRenderer</code> instance will fill the page area plus the
     * bleed.  The <code>render(Graphics2D g2d)</code> method renders at the (0, 0)
     * coordinate of the <code>Graphics2D</code> instance passed to the method; to shift this
     * position, use the methods on the <code>Graphics2D</code> instance prior to
     * calling the <code>render(Graphics2D g2d)</code> method.
     * 
     * @param g2d the <code>Graphics2D</code> instance to draw the <code>Picture</code>
     * instance in the bounds of this <code>CenterSpreadBackgroundRenderer</code>, aligned
     * with the origin (0, 0) of the <code>Graphics2D</code> instance.
     */
    public void render(Graphics2D g2d) {

        //
        // Calculate the final width of the scaled background.
        //
        float scale = 72.0f;
        // The page size is multiplied by 72, so it is taken in inches and pW and pH are in points.
        float pW = (float) (this.size.getWidth() * scale);
        float pH = (float) (this.size.getHeight() * scale);
        float bleed = BackgroundRenderer.BACKGROUND_BLEED;
        // The image spans both pages plus bleed on the outer edges only. For 8.5 by 11 pages, pW =
        // 612, pH = 792, iW = 1242 and iH = 810. Across the image that gives 9 points of bleed,
        // the 612-point left page, the 612-point right page, then 9 points of bleed.
        float iW = pW * 2 + bleed * 2;
        float iH = pH + bleed * 2;

        //
        // Load the image
        //
        AttachmentKey key = RenderUtil.getAttachmentForQuality(this.quality);
        // image stays null when loading fails or the format is unusable, and that null selects the
        // damaged renderer below.
        BufferedImage image = null;
        MagickImage magickImage = null;

        try {
            // Any exception thrown while loading or converting is only logged, so render() does
            // not fail on a bad attachment.
            magickImage = this.manager.getMagickImage(this.background.getHandle(), key);

            //
            // Make sure the image type is good.
            //
            boolean printable = 
                RenderUtil.isUsableFormat(magickImage.getImageFormat());

            // Only PRINT quality resamples through PixelUtil at 300; other qualities use the
            // screen image. In both cases the drawing scale is computed from the image's actual
            // size, so the result is stretched to iW by iH.
            if (printable && this.quality.equals(PrintQuality.PRINT)) {

                //
                // Resize the image to the desired amount and encode back into
                // a buffered image.
                //
                magickImage.setQuality(95);
                image = ImageUtil.magickImageToBufferedImage(magickImage,
                    PixelUtil.pointsToPixels(iW, 300),
                    PixelUtil.pointsToPixels(iH, 300));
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
                        this.background.getHandle().getUUID(), background.getExtension()));
            }
        } catch (Exception generic) {
            this.logger.log(Level.WARNING,
                String.format("The attachment for resource %s could not be loaded.",
                this.background.getHandle().getUUID()), generic);
        } finally {

            //
            // Make certain that the magick objects are destroyed.
            //
            if (magickImage != null) {
                // This runs on every path, after conversion, and releases the native image once
                // per call.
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
            AffineTransform at = null;
            if (this.isLeftPage) {
                // For the left page, the image starts at the left bleed, so page x 0 meets image
                // column 9.
                at = AffineTransform.getTranslateInstance(-bleed, -bleed);
            } else {
                // For the right page, shifting by pW + bleed puts the spread's center seam at page
                // x 0. With pW = 612 the image starts at x = -621, and image column 621 lands on
                // the page origin.
                at = AffineTransform.getTranslateInstance(-(pW + bleed), -bleed);
            }
            float pSX = iW / image.getWidth();
            float pSY = iH / image.getHeight();
            // The scale is concatenated after the translation, so the offset stays in page points
            // while only the image pixels are scaled.
            at.scale(pSX, pSY);

            //
            // Clip the graphics operation to the bounds of the page.
            //
            Shape savedClip = g2d.getClip();
            // The clip is one page plus bleed on all four sides. The right page therefore also
            // shows 9 points of the left page's art past the seam, and the left page shows 9
            // points of the right. clip() intersects with the caller's clip.
            g2d.clip(new Rectangle2D.Float(-bleed, -bleed, pW + bleed * 2, pH + bleed * 2));

            //
            // Render the scaled image then restore the pre-render clipping area.
            //
            g2d.drawImage(image, at, null);
            // Restoring the clip leaves g2d as it was passed in. The transform went only to
            // drawImage.
            g2d.setClip(savedClip);
        } else {

            //
            // Draw the background damaged image.
            //
            logger.log(Level.WARNING, 
                String.format("The attachment for resource %s was not be found in the data store.",
                background.getHandle().getUUID()));
            // Both a load failure and an unusable format end here.
            this.damagedBackgroundRenderer.render(g2d);
        }
    }
}
