package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.exception.CausedPrinterException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

/**
 * A PrintView for printing a frontcover/spine/backcover during job processing.
 */
public class CompatCoverPrintView extends CompatPrintView {

    private boolean printBackground;
    private Cover cover;
    private BufferedImage buffer;

    /**
     * Constructs a CompatCoverPrintView.
     *
     * @param book the book to be printed
     * @param displayedCover The instance of cover being displayed.
     * @param pageFormat the PageFormat to use while printing the book.
     * @param description the description of the job being printed.
     * @param quality the PrintQuality setting to use when printing.
     * @param exportCode an optional export code.
     * @param printBackground a boolean indicating whether to print background images.
     * @param attManager an AttachmentManager for retrieving attachment data.
     * @param appSettings an instance of ApplicationSettings containing application-wide settings.
     */
    public CompatCoverPrintView(DataStore book, Cover displayedCover, PageFormat pageFormat, String description, PrintQuality quality, String exportCode, boolean printBackground, AttachmentManager attManager, ApplicationSettings appSettings) {
        // Setting the base view's fields first matters because isProductionPrint, used below,
        // comes from the base class.
        super(book, pageFormat, description, quality, exportCode, attManager, appSettings);
        this.printBackground = printBackground;
        
        if(displayedCover != null) {
            this.cover = displayedCover;
        }
        else {
            // With no cover passed in, the first cover stored in the book is used. If none is
            // stored, cover stays null and print reports no page.
            List<Cover> cList = book.list(Cover.class);
            this.cover = (cList.size() > 0) ? cList.get(0) : null;
        }
                
        // Only preview output is drawn into an off-screen buffer; production output goes straight
        // to the printer graphics. The buffer's width comes from the paper height and its height
        // from the paper width. Points convert to pixels by bufferDPI / 72, so an 792 pt side at
        // 150 dpi gives 1650 px.
        if(!isProductionPrint) {
            buffer = new BufferedImage(
                (int) Math.round(pageFormat.getPaper().getHeight() * bufferDPI / 72),
                (int) Math.round(pageFormat.getPaper().getWidth() * bufferDPI / 72), BufferedImage.TYPE_INT_RGB);

        }
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public int print(Graphics g, PageFormat pfmt, int pageIndex) throws PrinterException {
                
        try {
            // A book without a cover yields no page at all, and nothing is drawn.
            if(cover == null) {
                return Printable.NO_SUCH_PAGE;
            }
            
            CoverTemplate template = cover.getTemplate();
            PageSize interiorSize = cover.getInteriorSize();
            float coverWidth = CoverSizes.getCoverWidth(template, interiorSize);
            float coverHeight = CoverSizes.getCoverHeight(template, interiorSize);

            // Update bounds to the size of the cover.
            pageBounds = new Rectangle2D.Double(36, 36, coverWidth, coverHeight);
            // The bleed rectangle extends 9 pt beyond the cover on every side, so 18 pt is added
            // to each dimension. The 36 pt origin leaves a 27 pt margin outside the bleed for the
            // marks.
            bleedBounds = new Rectangle2D.Double(pageBounds.getX() - 9, pageBounds.getY() - 9, pageBounds.getWidth() + 18, pageBounds.getHeight() + 18);
            
            Graphics2D g2d = null;
                        
            // Only a hint to the collector before the large buffer is drawn; it may do nothing.
            System.gc();
            if(!isProductionPrint) {
                g2d = buffer.createGraphics();
                Color saveColor = g2d.getColor();
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                g2d.setColor(saveColor);

                // The cover plus a 36 pt margin on each side is fitted into the imageable area.
                // For example, a 936 pt cover is 1008 pt with margins, so a 540 pt imageable width
                // gives a scale of about 0.536.
                double paddedCoverWidth = coverWidth + 72f;
                double paddedCoverHeight = coverHeight + 72f;
                double pageFormatWidth = pfmt.getImageableWidth();
                double pageFormatHeight = pfmt.getImageableHeight();
                double scaleW = pageFormatWidth / paddedCoverWidth;
                double scaleH = pageFormatHeight / paddedCoverHeight;
                // The smaller factor keeps the whole cover and its margins visible in both
                // directions.
                double scale = Math.min(scaleW, scaleH);

                // Half of the leftover space on each axis centres the scaled cover.
                double dx = (pageFormatWidth - scale * paddedCoverWidth) / 2;
                double dy = (pageFormatHeight - scale * paddedCoverHeight) / 2;

                g2d.translate(
                    pfmt.getImageableX() + (dx * bufferDPI / 72),
                    pfmt.getImageableY() + (dy * bufferDPI / 72));
                g2d.scale(scale * bufferDPI / 72, scale * bufferDPI / 72);
            }
            else {
                // A copy is drawn on, so the clip and transform changes below never reach the
                // caller's graphics.
                g2d = (Graphics2D) g.create();
            }
                
            
            // Set clip to bleed bounds of page (yields 9pts (1/8") excess).
            g2d.setClip(new Rectangle2D.Double(bleedBounds.getX(), bleedBounds.getY(), bleedBounds.getWidth(), bleedBounds.getHeight()));
                        
            // Set origin of canvas to that of the book page.
            g2d.translate(pageBounds.getX(), pageBounds.getY());
                        
            // Render cover in G2D.
            CoverRenderer cRenderer = new CoverRenderer(cover, attManager, quality, printBackground);
            cRenderer.render(g2d);
                        
            // Reset origin.
            g2d.translate(-pageBounds.getX(), -pageBounds.getY());
            
            // Resize clip for drawing watermarks and such.
            g2d.setClip(new Rectangle2D.Double(0, 0, pageBounds.getWidth() + 72, pageBounds.getHeight() + 72));

            // Marks are drawn after the clip has been widened to the margins, because they lie
            // outside the bleed.
            drawClippingMarks(g2d);
                        
            if(!isProductionPrint) {
                drawWatermark(buffer);
                ((java.awt.Graphics2D) g).scale(72.0 / bufferDPI, 72.0 / bufferDPI);
                g.drawImage(buffer, 0, 0, null);
            }
            
            g2d.dispose();
                                                
            Thread.yield();
            
            return Printable.PAGE_EXISTS;
        }
        catch(Exception e) {
            // Any failure, including runtime exceptions, reaches the print system as a
            // PrinterException with the cause attached.
            throw new CausedPrinterException("Printing aborted by DorveVo error.", e);
        }
    }
    
    /**
     * Overridden to provide clipping marks for the spine of the cover.
     * @param g2d 
     */
    @Override
    protected void drawClippingMarks(Graphics2D g2d) {
        
        // Marks from the base class come first, then the spine marks.
        super.drawClippingMarks(g2d);

        
        drawSpineClippingMarks(g2d);
        
    }

    /**
     * Draws clipping marks for the long strip of paper that is the cover spine.
     * @param g2d 
     */
    private void drawSpineClippingMarks(Graphics2D g2d) {

        // Set painting state.
        g2d.setColor(Color.BLACK);
        // Stroke of 0.24 pt, the same black hairline for all four marks.
        g2d.setStroke(new BasicStroke(.24f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        double spineWidth = CoverSizes.getCoverSpineLength(cover.getTemplate());

        // (UPPER)
        // Draw upper spine marks
        Point2D.Double upperLeft_SpineMerge = new Point2D.Double(this.bleedBounds.getCenterX() - (spineWidth / 2), this.bleedBounds.getY());
        Point2D.Double upperRight_SpineMerge = new Point2D.Double(this.bleedBounds.getCenterX() + (spineWidth / 2), this.bleedBounds.getY());
        // Each spine mark runs 18 pt outward from the bleed edge, within the 27 pt margin beyond
        // the bleed.
        g2d.draw(new Line2D.Double(
            upperLeft_SpineMerge.getX(),
            upperLeft_SpineMerge.getY(),
            upperLeft_SpineMerge.getX(),
            upperLeft_SpineMerge.getY() - CROP_MARK_LENGTH));
        g2d.draw(new Line2D.Double(
            upperRight_SpineMerge.getX(),
            upperRight_SpineMerge.getY(),
            upperRight_SpineMerge.getX(),
            upperRight_SpineMerge.getY() - CROP_MARK_LENGTH));

        // (LOWER)
        // Draw lower spine marks
        Point2D.Double lowerLeft_SpineMerge = new Point2D.Double(this.bleedBounds.getCenterX() - (spineWidth / 2), this.bleedBounds.getMaxY());
        Point2D.Double lowerRight_SpineMerge = new Point2D.Double(this.bleedBounds.getCenterX() + (spineWidth / 2), this.bleedBounds.getMaxY());
        // Lower marks mirror the upper ones and run 18 pt downward from the bleed's bottom edge.
        g2d.draw(new Line2D.Double(
            lowerLeft_SpineMerge.getX(),
            lowerLeft_SpineMerge.getY(),
            lowerLeft_SpineMerge.getX(),
            lowerLeft_SpineMerge.getY() + CROP_MARK_LENGTH));
        g2d.draw(new Line2D.Double(
            lowerRight_SpineMerge.getX(),
            lowerRight_SpineMerge.getY(),
            lowerRight_SpineMerge.getX(),
            lowerRight_SpineMerge.getY() + CROP_MARK_LENGTH));



    }

    /**
     * Returns always {@code 1}.
     *
     * @return always {@code 1}.
     */
    @Override
    public int getNumberOfPages() {
        return 1;
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        // Index 0 is the only page a cover has.
        if(pageIndex != 0) {
            throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
        }
        return pageFormat;
    }

    @Override
    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        if(pageIndex != 0) {
            throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
        }
        else {
            return this;
        }
    }
}
