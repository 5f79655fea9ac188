package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.exception.CausedPrinterException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The <code>CompatBookPrintView</code> provides java printing capability for a data store
 * containing a book document.  Each page of the book is rendered with a
 * <code>PageRenderer</code> onto the printing surface.
 */
public class CompatBookPrintView extends CompatPrintView {

    /**
     * The instance variable <code>printBackground</code> defines a flag indicating whether
     * or not any template photo should be printed.  If the flag is <code>true</code> then any available
     * template photo will be rendered onto the output of this <code>CompatBookPrintView</code> instance.
     */
    private boolean printBackground;
    /**
     * The instance variable <code>mediaSheets</code> defines the number of media sheet pages;
     * it is used to help update the print position output.
     */
    private int mediaSheets;
    /**
     * The instance variable <code>buffer</code> defines a <code>BufferedImage</code> instance
     * sized to the paper at the buffer resolution.  This <code>BufferedImage</code> instance is
     * only used when this <code>CompatBookPrintView</code> instance is not making a production print.
     */
    private BufferedImage buffer;
    /**
     * The instance variable <code>leftPage</code> defines the <code>Page</code> instance
     * displayed on the left of the spread.  The <code>leftPage</code> instance is only
     * non-<code>null</code> when displayed pages were supplied to the constructor.
     */
    private Page leftPage;
    /**
     * The instance variable <code>rightPage</code> defines the <code>Page</code> instance
     * displayed on the right of the spread.  The <code>rightPage</code> instance is only
     * non-<code>null</code> when displayed pages were supplied to the constructor.
     */
    private Page rightPage;

    /**
     * The only constructor initializes the newly created <code>CompatBookPrintView</code> instance.
     * 
     * @param book a <code>DataStore</code> instance that represents the source document for the
     * printing job to be generated.
     * @param displayedPages A <code>BoxContainer</code>[] used to define the spread of 
     * pages being displayed; if <code>null</code> all pages are loaded from the book.  
     * @param pageFormat the <code>PageFormat</code> instance used to initialize the
     * dimensions and orientation of this <code>CompatBookPrintView</code> instance.
     * @param mediaSheets the number of sheets being printed; this is used to help update 
     * the print position output.
     * @param description the description of the overall print job.
     * @param quality an instance of the <code>PrintQuality</code> enumeration that
     * determines the relative quality of the output image.
     * @param exportCode the code to display in the footer of the page.
     * @param printBackground a flag indicating whether or not the template photo should 
     * be rendered.
     * @param attManager the <code>AttachmentManager</code> instance used to load
     * attachments for the pages.
     * @param appSettings an <code>ApplicationSettings</code> instance containing global
     * application settings useful for printing.
     */
    public CompatBookPrintView(DataStore book, BoxContainer[] displayedPages, PageFormat pageFormat,
            int mediaSheets, String description, PrintQuality quality, String exportCode,
            boolean printBackground, AttachmentManager attManager, ApplicationSettings appSettings) {

        //
        // Call the superclass constructor.  This handles storing the book and
        // the shared print settings.
        //
        super(book, pageFormat, description, quality, exportCode, attManager, appSettings);

        //
        // Store whether or not a template photo should be used.
        //
        this.printBackground = printBackground;

        //
        // Save the media sheets.
        //
        this.mediaSheets = mediaSheets;

        //
        // Save displayed pages if they are available.
        //
        if (displayedPages != null) {

            //
            // Only keep the displayed containers that are pages.
            //
            if (displayedPages[0] != null && displayedPages[0] instanceof Page) {
                // When displayedPages is not null it must have at least two entries: index 0 is
                // the left page and index 1 is the right. A container that is not a Page is
                // ignored, which leaves that side null.
                this.leftPage = (Page) displayedPages[0];
            }
            if (displayedPages[1] != null && displayedPages[1] instanceof Page) {
                this.rightPage = (Page) displayedPages[1];
            }
        }

        //
        // Initialize the page bounds from the first page, with a 9 point bleed around it.
        //
        Page page = this.getPage(1);
        // The book must contain page number 1, because its size sets the bounds for every page
        // printed. The page sits 36 points in from the paper corner, so a 612 by 792 page gives
        // (36, 36, 612, 792).
        this.pageBounds = new Rectangle2D.Double(36, 36, page.getWidth(), page.getHeight());
        // The bleed bounds grow the page by 9 points on each side, the same amount as
        // BackgroundRenderer.BACKGROUND_BLEED. The example page gives (27, 27, 630, 810).
        this.bleedBounds =
            new Rectangle2D.Double(
                this.pageBounds.getX() - 9.0,
                this.pageBounds.getY() - 9.0, this.pageBounds.getWidth() + 18.0,
                this.pageBounds.getHeight() + 18.0);

        //
        // Generate the offscreen drawing buffer only if this is not a production print view.
        //
        if (!this.isProductionPrint) {
            //
            // Create the buffered image used to print any non-production print requests.
            //
            this.buffer =
                new BufferedImage((int) Math.round(pageFormat.getPaper().getWidth() * bufferDPI
                    / 72.0), (int) Math.round(pageFormat.getPaper().getHeight()
                    * bufferDPI / 72.0), BufferedImage.TYPE_INT_RGB);
        }
    }

    /**
     * The <code>print()</code> method is responsible for drawing a single page of the
     * book at a time onto the supplied drawing surface.  For a production print the
     * page is rendered by a <code>PageRenderer</code> directly onto the supplied
     * <code>Graphics</code> instance; otherwise it is rendered to a common buffer, which
     * is watermarked and then drawn to the supplied <code>Graphics</code> instance.
     * 
     * @param graphics the <code>Graphics</code> instance representing the
     * rendering context that the <code>PageRenderer</code> instance should use
     * to render the current <code>Page</code>.
     * @param pageFormat the <code>PageFormat</code> instance used to determine
     * the bounds of the drawing surface.
     * @param pageIndex the index of the page to print.  The pages are zero-based
     * so the first page value is <code>0</code>; the last page is <code>N -1</code> 
     * where <code>N</code> is the result of calling the <code>getNumberOfPages()</code>
     * method.
     * @return <code>Printable.PAGE_EXISTS</code> indicating that the page
     * could be printed or <code>Printable.NO_SUCH_PAGE</code> indicating there
     * are no more pages to be printed.
    */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {

        try {
            //
            // The page number is the page index + 1.
            //
            int pageNumber = pageIndex + 1;

            //
            // Check if this is the left or right displayed page or not.
            //
            Page page = null;
            // pageIndex is zero-based while page numbers start at 1. A displayed page with the
            // matching number is used in place of the one loaded from the book.
            if (this.leftPage != null && this.leftPage.getNumber() == pageNumber) {
                page = this.leftPage;
            } else if (this.rightPage != null && this.rightPage.getNumber() == pageNumber) {
                page = this.rightPage;
            } else {

                //
                // Select the next page.
                //
                page = this.getPage(pageNumber);
            }

            //
            // If no page is available, nothing will be printed.
            //
            if (page == null) {
                // Returning NO_SUCH_PAGE tells the print system that the job has ended. It is
                // returned before any drawing or progress update happens.
                return Printable.NO_SUCH_PAGE;
            }

            //
            // Update the TaskProgressSupport instance with the current page
            // number.
            //
            this.tps.fireTaskUpdated("Printing", "Page " + pageNumber, null, 1, pageNumber,
                this.mediaSheets);

            //
            // Suggest the garbage collector clean-up prior to the page being
            // rendered.
            //
            System.gc();

            //
            // The <code>Graphics2D</code> instance used for printing.
            //
            Graphics2D g2d = null;

            //
            // For a non-production print view, update the buffer otherwise get the graphics instance.
            //
            if (!this.isProductionPrint) {
                //
                // Get the Graphics object from the BufferedImage buffer and then
                // clear the entire buffer.
                //
                g2d = this.buffer.createGraphics();
                // The buffer is shared across calls, so it is cleared to white each time before
                // the page is drawn. The color is put back afterwards.
                Color savedColor = g2d.getColor();
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
                g2d.setColor(savedColor);

                //
                // Compute the page width and height scales.  Use the smallest value of x,y
                // scale to ensure that the printed output does not exceed the horizontal
                // or vertical buffer space.
                //
                double pageWidthScale = pageFormat.getImageableWidth() / (page.getWidth() + 72.0f);
                // 72 points are added to the page size for the 36-point margin on each side. For
                // an imageable width of 540 and a 612-point page, the width scale is 540 / 684,
                // about 0.79.
                double pageHeightScale =
                    pageFormat.getImageableHeight() / (page.getHeight() + 72.0f);
                // The smaller scale keeps both dimensions inside the imageable area and preserves
                // the page's aspect ratio.
                double pageSizeScale = Math.min(pageWidthScale, pageHeightScale);

                //
                // Perform the translate to the top-left corner of the image.
                //
                g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                // Multiplying by bufferDPI / 72 converts points to buffer pixels, so all later
                // drawing is done in page points.
                g2d.scale(pageSizeScale * this.bufferDPI / 72.0, pageSizeScale * this.bufferDPI
                    / 72.0);
            } else {

                //
                // Production prints draw onto a copy of the supplied graphics.
                //
                g2d = (Graphics2D) graphics.create();
            }

            //
            // Constrain the drawing space to the bleed bounds.
            //
            g2d.setClip(new Rectangle2D.Double(this.bleedBounds.getX(), this.bleedBounds.getY(),
                this.bleedBounds.getWidth(), this.bleedBounds.getHeight()));

            //
            // Translate into the page drawing coordinate space.
            //
            g2d.translate(this.pageBounds.getX(), this.pageBounds.getY());

            //
            // Look up the partner page, if any.
            //
            Page partnerPage = page.getPartner() != null ? this.book.get(Page.class, page.getPartner()) : null;

            //
            // Create a render state for the current page.
            //
            PageRenderer pRenderer =
                new PageRenderer(page, partnerPage, this.attManager, this.quality,
                    this.printBackground);
            // The page is rendered with the clip set to the bleed bounds, which replaces any
            // earlier clip, and with the origin at the page corner. The page renderer therefore
            // draws at (0, 0) and its bleed at negative coordinates. On a production print g2d is
            // a copy from graphics.create(), so these changes do not reach the caller's Graphics.
            pRenderer.render(g2d);

            //
            // Restore the translation to the bounds.
            //
            g2d.translate(-this.pageBounds.getX(), -this.pageBounds.getY());

            //
            // Widen the drawing space to the page format plus margin.
            //
            g2d.setClip(new Rectangle2D.Double(0, 0, pageFormat.getWidth() + 72.0f, pageFormat
                .getHeight() + 72.0f));

            //
            // Draw the clipping marks.
            //
            this.drawClippingMarks(g2d);

            //
            // If this is not a production print, draw the overlay watermark and then draw the
            // contents of the buffer to the assigned <code>Graphics</code> instance.
            //
            if (!this.isProductionPrint) {
                //
                // Draw the watermark and then render the buffered image.
                //
                this.drawWatermark(this.buffer);
                ((Graphics2D) graphics).scale(72.0 / this.bufferDPI, 72.0 / this.bufferDPI);
                // The scale is applied to the supplied graphics itself, not to g2d, and turns
                // buffer pixels back into points so the buffer lands on the paper at its original
                // size. The watermark was already drawn into the buffer, over the page and the
                // clipping marks.
                graphics.drawImage(this.buffer, 0, 0, null);
            }

            //
            // Dispose of the graphics resources.
            //
            g2d.dispose();

            //
            // Give up control to other threads.
            //
            Thread.yield();
        } catch (Exception e) {

            //
            // Any exception will produce a serious log message and is rethrown
            // as a PrinterException.
            //
            logger.log(Level.SEVERE, "Printing failed.", e);
            // Every exception, including those thrown while rendering, is logged at SEVERE and
            // rethrown as a PrinterException subtype, which aborts the job.
            throw new CausedPrinterException("Printing aborted by DorveVo error.", e);
        }

        //
        // Any page rendering is considered to be a success.
        //
        return Printable.PAGE_EXISTS;
    }

    /**
     * The <code>getPage()</code> helper method retrieves the first <code>Page</code>
     * instance with the supplied page number.
     * 
     * @param pageNumber the <code>int</code> instance page number associated with the page.
     * @return the <code>Page</code> instance or <code>null</code>.
     */
    private Page getPage(int pageNumber) {

        //
        // The <code>Page</code> instance defined by this method.
        //
        Page page = null;

        //
        // Setup the conditions and query for the <code>Page</code> instance.
        //
        Map<String, Object> props = new HashMap<String, Object>();
        // Pages are looked up by their page_number_property value. If several pages match, the
        // first one returned is used; if none match, the result is null.
        props.put("page_number_property", pageNumber);
        List<Page> pages = this.book.list(Page.class, props);

        //
        // If a <code>Page</code> instance exists, return it.
        //
        if (!pages.isEmpty()) {
            page = pages.get(0);
        }

        //
        // Return the page.
        //
        return page;
    }

    /**
     * The <code>getNumberOfPages()</code> method retrieves the total number of
     * pages within the book passed to the <code>CompatBookPrintView</code>.
     * 
     * @return the number of pages to be printed based on the
     * book stored in the <code>CompatBookPrintView</code> constructor.
     * @see #print(Graphics, PageFormat, int).
     */
    public int getNumberOfPages() {

        //
        // Count the number of <code>Page</code> instances.
        //
        return this.book.count(Page.class);
    }

    /**
     * The <code>getPageFormat()</code> returns the <code>PageFormat</code> for the
     * <code>CompatBookPrintView</code> instance given a <code>pageIndex</code>.  This will
     * only return the <code>PageFormat</code> if the <code>pageIndex</code> is between
     * <code>0</code> and <code>getNumberOfPages() - 1</code>, otherwise this method
     * will throw the <code>IndexOutOfBoundsException</code>.
     * 
     * @param pageIndex an <code>int</code> instance determining the index of the <code>PageFormat</code>
     * to be returned.  The index must be between <code>0</code> and <code>getNumberOfPages() - 1</code>.
     * @return the <code>PageFormat</code> stored for the specific <code>pageIndex</code>.
     * @see #getNumberOfPages().
     */
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {

        // Every valid index gets the same PageFormat that was passed to the constructor. The upper
        // bound is the count of Page instances in the book.
        if (0 <= pageIndex && pageIndex < this.getNumberOfPages()) return pageFormat;
        else throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
    }

    /**
     * Return the <code>Printable</code> for the <code>CompatBookPrintView</code> instance.  The
     * method returns <code>this</code> if the <code>pageIndex</code> is
     * between <code>0</code> and the <code>getNumberOfPages() - 1</code>, otherwise this method
     * will throw the <code>IndexOutOfBoundsException</code>.
     * 
     * @param pageIndex an <code>int</code> instance determining the index of the <code>Printable</code>
     * to be returned.  The index must be between <code>0</code> and <code>getNumberOfPages() - 1</code>.
     * @return the <code>Printable</code> stored for the specific <code>pageIndex</code>.
     * @see #getNumberOfPages().
     */
    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        // The same instance prints every page, and print() selects the page from pageIndex.
        if (0 <= pageIndex && pageIndex < this.getNumberOfPages()) return this;
        else throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
    }
}
