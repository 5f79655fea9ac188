/*
 * Paints a cover's background picture over the whole cover plus a bleed margin of RADIUS (9
 * points) on each side, and draws a damaged-background placeholder instead when no image is
 * available. The cover size comes from CoverSizes for the cover's template and interior page size.
 * The image is fetched through the attachment manager under the attachment key chosen for the
 * print quality, then stretched to that area and clipped to it.
 */
package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.print.DamagedBackgroundRenderer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.RenderUtil;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CoverBackgroundRenderer implements Renderer {

    private final Cover cover;
    private final AttachmentManager manager;
    private final PrintQuality quality;

    private final DamagedBackgroundRenderer damagedBackgroundRenderer;

    public CoverBackgroundRenderer(final Cover cover, final AttachmentManager manager,
                                   final PrintQuality quality) {
        this.cover = cover;
        this.manager = manager;
        this.quality = quality;
        // Built once from the cover's own size and reused by every render that ends without an
        // image.
        damagedBackgroundRenderer = new DamagedBackgroundRenderer(cover.getWidth(), cover.getHeight());
    }

    @Override
    public void render(final Graphics2D graphics) {
        Picture background = cover.getBackground();
        float bleed = (float)CompatPrintView.RADIUS;
        CoverTemplate template = cover.getTemplate();
        PageSize interiorSize = cover.getInteriorSize();
        // Points including 9 points of bleed per side; SOFT_PERFECT_A on an 8.5-inch-wide interior
        // gives (17.125 × 72) + 18 = 1251.
        float w = CoverSizes.getCoverWidth(template, interiorSize)+(bleed*2);
        float h = CoverSizes.getCoverHeight(template, interiorSize)+(bleed*2);
        AttachmentKey key = RenderUtil.getAttachmentForQuality(quality);
        boolean isUsable = RenderUtil.isUsablePicture(background);
        BufferedImage image = null;
        try {
            // Only PRINT quality asks for an image sized to the cover at 300 DPI; other qualities
            // take the attachment at its own size, and an unusable picture leaves image null.
            if(isUsable && quality.equals(PrintQuality.PRINT)) {
                //Render at 300 DPI for print
                image = this.manager.getImage(background,
                        key,
                        PixelUtil.pointsToPixels(w, 300),
                        PixelUtil.pointsToPixels(h, 300));
            } else if(isUsable) {
                image = this.manager.getImage(background, key);
            }
        } catch(final Exception generic) {
            Logger.getLogger(BackgroundRenderer.class.getName())
                    .log(Level.WARNING, String.format("The attachment for resource %s could not be loaded.",
                            background.getHandle().getUUID()), generic);
        }

        if(image != null) {
            // Separate x and y factors stretch the image to fill the bleed area exactly, without
            // keeping its aspect ratio.
            float pSX = w/image.getWidth();
            float pSY = h/image.getHeight();
            final Shape savedClip = graphics.getClip();
            // The scale is applied before the translation, so the image's top-left corner lands at
            // (−bleed, −bleed) and the origin stays at the trimmed corner.
            AffineTransform at = AffineTransform.getTranslateInstance(-bleed, -bleed);
            at.scale(pSX, pSY);
            // The clip is narrowed only while drawing and then restored, so later drawing sees the
            // caller's clip.
            graphics.clip(new Rectangle2D.Float(-bleed, -bleed, w, h));
            graphics.drawImage(image, at, null);
            graphics.setClip(savedClip);
        } else {
            this.damagedBackgroundRenderer.render(graphics);
        }
    }
}
