/*
 * Prints one edited page through the PrintView machinery, acting as a one-page pageable whose only
 * valid index is the page's number minus one. The constructor fixes the page area at a 36-point
 * offset and a bleed area 9 points wider on each side. print clips to the bleed area, renders the
 * page with PageRenderer at the page origin, then widens the clip to draw clipping marks. Any
 * other index gets NO_SUCH_PAGE or an IndexOutOfBoundsException.
 */
package com.cyrolin.dorvevo.printing;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.exception.CausedPrinterException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.render.print.PageRenderer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.logging.Level;

/**
 * Used for outputting individual pages which have been edited (and not a whole document).
 * 
 */
public class PagePrintView extends PrintView {
    
    /**
     * The page to render; its number decides which index is accepted, and its size sets
     * pageBounds.
     */
    private final Page printable;
    
    /**
     * Passed straight to PageRenderer; it may be null, since only printable is checked.
     */
    private final Page partner;
    
    private final boolean printBackground;
    
    private final boolean printWatermark;
    
    private BufferedImage buffer;
    
    /**
     * For a 432 x 648 point page, pageBounds is (36, 36, 432, 648) and bleedBounds is (27, 27,
     * 450, 666).
     */
    public PagePrintView(
            Page printable, 
            Page partner,
            AttachmentManager attachmentManager,
            ApplicationSettings applicationSettings,
            PrintQuality quality,
            PageFormat pageFormat, 
            boolean printBackground, 
            boolean printWatermark,
            String exportCode,
            String leftHeader,
            String rightHeader,
            String leftFooter) {
        super(null, pageFormat, leftFooter, quality, exportCode, attachmentManager, applicationSettings,
                leftHeader, rightHeader);
        // Fails with NullPointerException before the bounds below read the page's size.
        this.printable = Preconditions.checkNotNull(printable);
        this.partner = partner;
        this.printBackground = printBackground;
        this.printWatermark = printWatermark;
        
        // Page area offset by the book margin
        this.pageBounds = new Rectangle2D.Double(
                36.0,
                36.0,
                printable.getWidth(),
                printable.getHeight());
        
        // Page area extended on every side by the bleed distance
        this.bleedBounds = new Rectangle2D.Double(
                this.pageBounds.getX() - 9.0,
                this.pageBounds.getY() - 9.0,
                this.pageBounds.getWidth() + 18.0,
                this.pageBounds.getHeight() + 18.0);
    }

    @Override
    public int print(Graphics g, PageFormat pf, int index) throws PrinterException {
        // Indexes are zero-based and page numbers one-based, so page 3 answers only index 2.
        if(printable.getNumber() == index + 1) {
            try {
                // Update printing dialog
                tps.fireTaskUpdated("Printing", "Page " + printable.getNumber(), null, 1, 1, 1);
                // Draw the page content first
                Graphics2D g2d = null;
                // Works on a copy so that the clip and translation set here never leak into the
                // caller's Graphics.
                g2d = (Graphics2D) g.create();
                // Set clipping area
                g2d.setClip(new Rectangle2D.Double(
                        this.bleedBounds.getX(),
                        this.bleedBounds.getY(),
                        this.bleedBounds.getWidth(),
                        this.bleedBounds.getHeight()));
                
                // Set to page origin
                g2d.translate(this.pageBounds.getX(), this.pageBounds.getY());
                
                PageRenderer pRenderer = new PageRenderer(
                        printable,
                        partner,
                        attManager,
                        quality,
                        printBackground);
                // Draws in page coordinates, because the context was translated to the page origin
                // and clipped to the bleed area.
                pRenderer.render(g2d);
                
                // Map back to graphics context origin
                g2d.translate(-this.pageBounds.getX(), -this.pageBounds.getY());
                // Set the clip to the context size
                g2d.setClip(new Rectangle2D.Double(
                        0,
                        0,
                        pf.getWidth() + 72.0,
                        pf.getHeight() + 72.0));
                
                // Then draw clipping marks separately
                drawClippingMarks(g2d);
                
                // Releases the copy made by create; the caller's Graphics is left as it was.
                g2d.dispose();
                return PAGE_EXISTS;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "Printing failed.", e);
                // Any failure during drawing, including a rendering error, is logged and then
                // rethrown wrapped with its cause.
                throw new CausedPrinterException("Printing aborted by DorveVo error.", e);
            }
        }
        // Every index except the page's own lands here.
        return NO_SUCH_PAGE;
    }
    
    @Override
    public int getNumberOfPages() {
        return 1;
    }
    
    @Override
    public PageFormat getPageFormat(int index) throws IndexOutOfBoundsException {
        // Uses the same index-to-number rule as print, so the pageable and the printable agree on
        // the one valid index.
        if(printable.getNumber() == index + 1 ) {
            return pageFormat;
        } else {
            throw new IndexOutOfBoundsException("Invalid page index: " + index);
        }
    }
    
    @Override
    public Printable getPrintable(int index) throws IndexOutOfBoundsException {
        if(printable.getNumber() == index + 1 ) {
            return this;
        } else {
            throw new IndexOutOfBoundsException("Invalid page index: " + index);
        }
    }
    
}
