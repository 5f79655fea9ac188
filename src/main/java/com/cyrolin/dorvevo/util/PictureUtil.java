/*
 * Converts an image's pixel size into a display size at 72 units per inch for a size hint. The
 * large size treats the pixels as 300 dpi, while the medium and small sizes scale the image,
 * keeping its aspect ratio, to fit boxes derived from the page size. getHintedSize caps medium and
 * small results at the large size, so an image is never made bigger than its own 300 dpi size.
 */
package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.SizeHint;

import java.awt.Dimension;

public class PictureUtil
{
    /**
     * Page width minus one, times 72; a width of 8.5 would give 540.
     */
    public static final int MEDIUM_MAX_WIDTH = PixelUtil.intRound((PageSize._8_5x11_0.getWidth() - 1) * 72); // minus two 1/2 inch margins.
    /**
     * Half of the page height minus one, times 72; a height of 11 would give 360.
     */
    public static final int MEDIUM_MAX_HEIGHT = PixelUtil.intRound(((PageSize._8_5x11_0.getHeight() - 1) / 2) * 72); // two images per page, not including margins.
    /**
     * Half of the page width minus one, times 72; a width of 8.5 would give 270.
     */
    public static final int SMALL_MAX_WIDTH = PixelUtil.intRound(((PageSize._8_5x11_0.getWidth() - 1) / 2) * 72); // two columns minus a margin and a half.
    /**
     * Uses the same formula as MEDIUM_MAX_HEIGHT, so small and medium share a height limit.
     */
    public static final int SMALL_MAX_HEIGHT = PixelUtil.intRound(((PageSize._8_5x11_0.getHeight() - 1) / 2)  * 72); // two rows minus margins and a half.
    
    public static Dimension getHintedSize(SizeHint hint, 
        int width, int height)
    {
        Dimension size = null;
        
        // First, regardless of hint, compute the large size; the other sizes
        // never exceed it.
        final Dimension largeSize = getLargeSize(width, height);

        // Now go back and figure out the size hint.
        if (hint != null)
        {
            switch (hint)
            {
                case Large:
                    size = largeSize;
                    break;
                case Medium:
                    // E.g. a 600x400 pixel image scales by min(540/600, 360/400) = 0.9 to 540x360,
                    // which is larger than its 144x96 large size and so gets replaced by it.
                    size = getMediumSize(width, height);
                    
                    // If it's still too large for this size, then scale it back
                    // to the large size.
                    if ((size.width > largeSize.width) || (size.height > largeSize.height))
                    {
                        size = largeSize;
                    }
                    break;
                case Small:
                    size = getSmallSize(width, height);

                    // If it's still too large for this size, then scale it back
                    // to the large size.
                    if ((size.width > largeSize.width) || (size.height > largeSize.height))
                    {
                        size = largeSize;
                    }
                    break;
            }
        }
        // No hint means assume large.
        else
        {
            size = largeSize;
        }
        
        return size;
    }
    
    /**
     * E.g. 600x400 pixels are 2x1.333 inches at 300 dpi, which gives 144x96.
     */
    public static Dimension getLargeSize(int width, int height)
    {
        // Convert the pixel size at 300 dpi to inches, then to 72 units per
        // inch.
        final int w = PixelUtil.intRound(PixelUtil.pixelsToInches(
            width, 300.0) * 72.0);
        
        final int h = PixelUtil.intRound(PixelUtil.pixelsToInches(
            height, 300.0) * 72.0);
        
        return new Dimension(w, h);
    }
    
    public static Dimension getMediumSize(int width, int height)
    {
        final double ws = ((double)MEDIUM_MAX_WIDTH) / ((double)width);
        final double hs = ((double)MEDIUM_MAX_HEIGHT) / ((double)height);
        // Taking the smaller factor keeps the aspect ratio and fits both limits, e.g. 3000x2000
        // gives min(0.18, 0.18) and 540x360.
        final double ms = Math.min(ws, hs);
        int w = PixelUtil.intRound(width * ms);
        int h = PixelUtil.intRound(height * ms);
        
        return new Dimension(w, h);
    }
    
    public static Dimension getSmallSize(int width, int height)
    {
        final double ws = ((double)SMALL_MAX_WIDTH) / ((double)width);
        final double hs = ((double)SMALL_MAX_HEIGHT) / ((double)height);
        // Same fitting as getMediumSize, but against the smaller limits.
        final double ms = Math.min(ws, hs);
        int w = PixelUtil.intRound(width * ms);
        int h = PixelUtil.intRound(height * ms);
        
        return new Dimension(w, h);
    }
}
