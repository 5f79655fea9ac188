package com.cyrolin.dorvevo.printing.compat;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.exception.CausedPrinterException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.logging.Level;

/**
 * A PrintView for printing an interior page during job processing.
 */
public class CompatPagePrintView extends CompatPrintView {

    private final Page printable;
    private final Page partner;
    private final boolean printBackground;
    private final boolean printWatermark;

    private BufferedImage buffer;

    /**
     * Constructs a CompatPagePrintView.
     *
     * @param printable the page to be printed.
     * @param partner an optional partner of the page to be printed.
     * @param pageFormat the PageFormat to use while printing the book.
     * @param description the description of the job being printed.
     * @param quality the PrintQuality setting to use when printing.
     * @param exportCode an optional export code.
     * @param printBackground whether to print background images.
     * @param printWatermark whether to draw a watermark on the page.
     * @param attManager an AttachmentManager for retrieving attachment data.
     * @param appSettings an instance of ApplicationSettings containing application-wide settings.
     */
    public CompatPagePrintView(Page printable, Page partner, PageFormat pageFormat, String description, PrintQuality quality, String exportCode, boolean printBackground, boolean printWatermark, AttachmentManager attManager, ApplicationSettings appSettings) {
        // No book store is passed; this view holds the page to print directly.
        super(null, pageFormat, description, quality, exportCode, attManager, appSettings);
        // The page is required; the partner may be null.
        this.printable = Preconditions.checkNotNull(printable);
        this.partner = partner;
        this.printBackground = printBackground;
        this.printWatermark = printWatermark;
        
        // The page is placed at a 36 pt offset, leaving room for marks around it. The bleed adds 9
        // pt on each side, so a 432 x 648 pt page has a 450 x 666 pt bleed.
        this.pageBounds = new Rectangle2D.Double(36, 36, printable.getWidth(), printable.getHeight());
        this.bleedBounds = new Rectangle2D.Double(pageBounds.getX() - 9, pageBounds.getY() - 9, pageBounds.getWidth() + 18, pageBounds.getHeight() + 18);
        
        if(!isProductionPrint) {
            buffer = new BufferedImage(
                (int) Math.round(pageFormat.getPaper().getWidth() * bufferDPI / 72),
                (int) Math.round(pageFormat.getPaper().getHeight() * bufferDPI / 72), BufferedImage.TYPE_INT_RGB);
        }
        
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public int print(Graphics g, PageFormat pfmt, int pageIndex) throws PrinterException {
        
        int printResult = Printable.NO_SUCH_PAGE;
        // Print indexes start at 0 while page numbers start at 1, so index 4 matches page 5.
        int pageToPrint = pageIndex + 1;
        
        // Only the index that matches this page's number is printed; every other index gets
        // NO_SUCH_PAGE.
        if(printable.getNumber() == pageToPrint) {
            printResult = Printable.PAGE_EXISTS;

            try {
                
                this.tps.fireTaskUpdated("Printing", "Page " + pageToPrint, null, 1, 1, 1);

                Graphics2D g2d = null;
                            
                if(!isProductionPrint) {
                    g2d = buffer.createGraphics();
                    Color saveColor = g2d.getColor();
                    g2d.setColor(Color.WHITE);
                    g2d.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                    g2d.setColor(saveColor);

                    // The page plus a 36 pt margin on each side is fitted into the imageable area.
                    // The smaller factor keeps both dimensions in view.
                    double scaleW = pfmt.getImageableWidth() / (printable.getWidth() + 72f);
                    double scaleH = pfmt.getImageableHeight() / (printable.getHeight() + 72f);
                    double scale = Math.min(scaleW, scaleH);

                    g2d.translate(pfmt.getImageableX(), pfmt.getImageableY());
                    g2d.scale(scale * bufferDPI / 72, scale * bufferDPI / 72);
                    

                }
                else {
                    // A copy is drawn on, so the caller's graphics keep their clip and transform.
                    g2d = (Graphics2D) g.create();
                }
                                
                // Set clip to bleed bounds of page (yields 9pts (1/8") excess).
                g2d.setClip(new Rectangle2D.Double(bleedBounds.getX(), bleedBounds.getY(), bleedBounds.getWidth(), bleedBounds.getHeight()));
                    
                // Set origin of canvas to that of the book page.
                g2d.translate(pageBounds.getX(), pageBounds.getY());
                            
                // Render page in G2D.
                PageRenderer pRenderer = new PageRenderer(printable, partner, attManager, quality, printBackground);
                pRenderer.render(g2d);

                // Reset origin.
                g2d.translate(-pageBounds.getX(), -pageBounds.getY());

                // Resize clip for drawing watermarks and such.
                g2d.setClip(new Rectangle2D.Double(0, 0, pfmt.getWidth() + 72, pfmt.getHeight() + 72));
                    
                drawClippingMarks(g2d);

                if(this.printWatermark) {
                    drawWatermark(buffer);
                }

                if(!isProductionPrint) {
                    ((java.awt.Graphics2D) g).scale(72.0 / bufferDPI, 72.0 / bufferDPI);
                    g.drawImage(buffer, 0, 0, null);
                }

                // Dispose of disposables.
                g2d.dispose();

                // Yield to other threads before returning.
                Thread.yield();
                    
                                                     
            }
            catch(Exception e) {
                logger.log(Level.SEVERE, "Printing failed.", e);
                // The failure is logged before being rethrown, so the cause is recorded even if
                // the print system drops it.
                throw new CausedPrinterException("Printing aborted by DorveVo error.", e);
            }
            
        }

        return printResult;
    }    

    /**
     * Always returns {@code 1}.
     *
     * @return always {@code 1}.
     */
    @Override
    public int getNumberOfPages() {
        return 1;
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        // Only the index equal to this page's number minus one is accepted, even though the count
        // reported is 1.
        if(printable.getNumber() != (pageIndex + 1)) {
            throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
        }
        return pageFormat;
    }

    @Override
    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        if(printable.getNumber() != (pageIndex + 1)) {
            throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
        }
        else {
            return this;
        }
    }
}
